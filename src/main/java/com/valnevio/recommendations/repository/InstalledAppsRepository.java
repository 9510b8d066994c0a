/*
 * Builds LiveData for the installed apps to recommend from, limited to the packages that are keys
 * of the usage-time map given to the constructor. loadInstalledApps wraps those package names in a
 * PackageAppsResource. When that resource saves a result, a background thread writes the apps,
 * their categories, one AppRecommendation per app-category pair and the usage candidates to the
 * database. A MediatorLiveData forwards failures. On the first success with data, it switches to
 * the database's getRecommendedApps query, so later database changes keep reaching observers.
 * cachedResult and cachedNumberToDisplay persist across calls, so repeated loads with the same
 * limit reuse one mapped query.
 */
package com.valnevio.recommendations.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Transformations;
import android.content.pm.PackageManager;

import com.valnevio.util.AppExecutors;
import com.valnevio.recommendations.SdkLogger;
import com.valnevio.recommendations.network.AppsApi;
import com.valnevio.recommendations.network.Resource;
import com.valnevio.recommendations.data.util.AppFilters;
import com.valnevio.recommendations.database.core.RecommendationDatabase;
import com.valnevio.recommendations.database.model.AppCategory;
import com.valnevio.recommendations.database.model.AppInfo;
import com.valnevio.recommendations.database.model.AppRecommendation;
import com.valnevio.recommendations.database.model.RecommendationCandidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * This is where the installed apps will be lazy initialized
 */

public class InstalledAppsRepository {
    private AppExecutors appExecutors;
    private AppsApi appsApi;
    private PackageManager packageManager;
    private RecommendationDatabase database;
    /**
     * This is built for cachedNumberToDisplay and reused while loadFromDb asks for the same
     * numberToDisplay.
     */
    private LiveData<Resource<List<AppInfo>>> cachedResult;
    private int cachedNumberToDisplay;
    /**
     * The caller passes this map in and keeps its reference. The save thread reads it, so any
     * changes the caller makes later are visible to later saves.
     */
    private HashMap<String, Long> packageUsageTimes;

    public InstalledAppsRepository(AppExecutors appExecutors,
                                   AppsApi appsApi,
                                   PackageManager packageManager,
                                   RecommendationDatabase database,
                                   HashMap<String, Long> packageUsageTimes) {
        this.appExecutors = appExecutors;
        this.appsApi = appsApi;
        this.packageManager = packageManager;
        this.database = database;

        this.packageUsageTimes = packageUsageTimes;
    }

    public LiveData<Resource<List<AppInfo>>> loadInstalledApps(boolean useNetwork, int numberToDisplay) {
        SdkLogger.debug("InstalledAppsRepository", "loadInstalledApps: force: " + useNetwork + " installed: " + numberToDisplay);

        // With no usage times there is nothing to accept. The method returns a MediatorLiveData
        // with no sources, which never emits, and starts no network or database work.
        if (packageUsageTimes == null || packageUsageTimes.size() == 0) {
            return new MediatorLiveData<>();
        }
        // The keys of the usage-time map are the only packages passed on as accepted.
        String[] acceptedPackages = packageUsageTimes.keySet().toArray(new String[packageUsageTimes.keySet().size()]);

        // useNetwork and acceptedPackages go to PackageAppsResource, which calls the two
        // overridden hooks below. getAsLiveData exposes its Resource stream.
        LiveData<Resource<List<AppInfo>>> packageAppsResource = new PackageAppsResource<AppInfo>(appExecutors, packageManager, appsApi, useNetwork, acceptedPackages) {
            @Override
            protected void saveCallResult(final List<AppInfo> apps) {
                // The writes run on a new Thread, so saveCallResult returns before they finish.
                // The order (apps, recommendations, categories, candidates) holds only within this
                // thread.
                new Thread(() -> {
                    database.appDao().insertAll(apps);

                    List<AppCategory> categories = new LinkedList<>();
                    List<AppRecommendation> recommendations = new ArrayList<>();
                    for (AppInfo app : apps) {
                        // Categories are collected without removing duplicates, so two apps that
                        // share a category add it twice.
                        categories.addAll(app.getCategoryList());
                        for (AppCategory category : app.getCategoryList()) {
                            recommendations.add(new AppRecommendation(app, category.getCategoryId()));
                        }
                    }

                    database.recommendationBatchDao().insertRecommendations(recommendations);
                    database.appCategoryDao().insert(categories);

                    // Candidates are built only for apps that are in packageUsageTimes with a
                    // non-zero usage time.
                    List<RecommendationCandidate> recommendationCandidateList = AppFilters.toRecommendations(apps, packageUsageTimes);
                    // Candidates come from the same apps list and the shared usage map, so only
                    // apps with non-zero usage add rows here.
                    database.appUsageDao().insertUsageStats(recommendationCandidateList);
                }).start();

            }

            @Override
            protected LiveData<Resource<List<AppInfo>>> loadFromDb() {
                // The Transformations.map result is created once per numberToDisplay, so repeated
                // calls with it return the same LiveData.
                if (cachedResult == null || cachedNumberToDisplay != numberToDisplay) {
                    // This is the same DAO query the mediator below switches to after a success.
                    LiveData<List<AppInfo>> sourceLiveData = database.appUsageDao().getRecommendedApps(numberToDisplay);
                    cachedResult = Transformations.map(sourceLiveData, Resource::successOf);
                    cachedNumberToDisplay = numberToDisplay;
                }

                return cachedResult;
            }
        }.getAsLiveData();

        MediatorLiveData<Resource<List<AppInfo>>> mediatorLiveData = new MediatorLiveData<>();
        mediatorLiveData.addSource(packageAppsResource, resource -> {
            // Only a success carrying non-null data triggers the switch. A success with null data
            // is ignored.
            if (resource != null && resource.isSuccess() && resource.data != null){
                // Removing the resource first stops any of its later emissions, failures included,
                // from reaching observers.
                mediatorLiveData.removeSource(packageAppsResource);
                //now we return the installed apps along with all categories
                final LiveData<List<AppInfo>> appsAndCategories = database.appUsageDao().getRecommendedApps(numberToDisplay);
                //swap packageAppsResource with appsAndCategories
                mediatorLiveData.addSource(appsAndCategories, appList -> {
                    // Each database list is wrapped as a success, so observers always receive a
                    // Resource, even after the switch to the database query.
                    mediatorLiveData.postValue(Resource.successOf(appList));
                });
            }
            else if (resource != null && !resource.isSuccess()) mediatorLiveData.postValue(resource);
        });

        return mediatorLiveData;
    }
}
