package com.valnevio.recommendations.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Transformations;
import android.content.pm.PackageManager;

import com.valnevio.util.AppExecutors;
import com.valnevio.recommendations.data.util.TimestampPreference;
import com.valnevio.recommendations.network.AppsApi;
import com.valnevio.recommendations.network.Resource;
import com.valnevio.recommendations.database.core.RecommendationDatabase;
import com.valnevio.recommendations.database.model.AppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provide access to a database stored list of available apps.
 */
public class AppsRepository {
    private RecommendationDatabase database;
    private AppExecutors appExecutors;
    /**
     * Shared by every getApps call on this instance and keyed by category id; the null key stands
     * for all categories.
     */
    private Map<String, LiveData<Resource<List<AppInfo>>>> liveDataCache;
    private Map<String, Resource<List<AppInfo>>> resultCache;
    private AppsApi appsApi;
    private CountryRepository countryRepository;
    private PackageManager packageManager;
    private TimestampPreference prefs;

    public AppsRepository(AppExecutors appExecutors,
                          CountryRepository countryRepository,
                          AppsApi appsApi,
                          PackageManager packageManager,
                          RecommendationDatabase database,
                          TimestampPreference prefs) {
        this.appExecutors = appExecutors;
        this.countryRepository = countryRepository;
        this.appsApi = appsApi;
        this.packageManager = packageManager;
        this.database = database;
        this.prefs = prefs;

        liveDataCache = new HashMap<>();
        resultCache = new HashMap<>();
    }

    public LiveData<Resource<List<AppInfo>>> getApps(String categoryId, boolean forceRefresh) {
        return new DatabaseAppsResource<AppInfo>(appExecutors, countryRepository, packageManager,
                appsApi, database, forceRefresh) {
            @Override
            protected void saveCallResult(List<AppInfo> appInfoList) {
                super.saveCallResult(appInfoList);
                prefs.saveCurrentTimestamp();
                // Clears every category's entry so the loadFromDb call after saving builds a fresh
                // database query instead of returning the cached one.
                liveDataCache.clear();
            }

            @Override
            protected LiveData<Resource<List<AppInfo>>> loadFromDb() {
                if (liveDataCache.isEmpty() || !liveDataCache.containsKey(categoryId)) {
                    LiveData<List<AppInfo>> liveData = categoryId == null ?
                            database.appDao().getNonEssentialApps() :
                            database.appDao().getAppsByCategory(categoryId);
                    // The timestamp is read from prefs on each emission, so rows saved after
                    // saveCurrentTimestamp carry the new time.
                    liveDataCache.put(categoryId, Transformations.map(liveData, list ->
                            Resource.success(list, prefs.getLastUpdatedTimestamp())));
                }
                return liveDataCache.get(categoryId);
            }


        }.getAsLiveData();
    }

    /**
     * Once getApps finishes, this returns up to limit apps from recommendationDao for the category
     * rather than the getApps list; an empty result becomes an ERROR without data.
     */
    public LiveData<Resource<List<AppInfo>>> getAppsOrFallback(String categoryId, int limit, boolean forceRefresh) {

        final MediatorLiveData<Resource<List<AppInfo>>> result = new MediatorLiveData<>();

        LiveData<Resource<List<AppInfo>>> appsLiveData = getApps(categoryId, forceRefresh);

        result.addSource(appsLiveData, (resource) -> {
            // Only react once the data is no longer being loaded.
            if (resource != null && resource.isNotLoading()) {
                result.removeSource(appsLiveData);
                if (resource.isSuccess() && resource.data != null) {
                    LiveData<List<AppInfo>> fallbackLiveData =
                            database.recommendationDao().getUnrecommendedApps(categoryId, limit);
                    result.addSource(fallbackLiveData, (apps) -> {
                        // Only the first database value is used.
                        result.removeSource(fallbackLiveData);
                        if (apps == null || apps.size() <= 0) {
                            // empty payload from database is an error.
                            result.postValue(Resource.errorFrom("Unknown error", null));
                        } else {
                            result.postValue(Resource.successOf(apps));
                        }
                    });
                } else {
                    // Errors, and successes without data, are forwarded unchanged.
                    result.postValue(resource);
                }
            }
        });

        return result;
    }
}
