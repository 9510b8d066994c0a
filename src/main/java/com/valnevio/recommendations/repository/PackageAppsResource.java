/*
 * Loads a list of apps from local storage and requests details for a fixed set of package names
 * from the apps backend. It fetches when forced, or when the data is empty, has no timestamp or is
 * over a day old. The reply is filtered with AppFilters.removeExcludedApps and re-wrapped as a
 * successful ApiResponse. processResponse filters it again before NetworkBoundResource hands it to
 * the subclass's saveCallResult. No country lookup is involved.
 */
package com.valnevio.recommendations.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.valnevio.util.AppExecutors;
import com.valnevio.recommendations.data.util.AppConfig;
import com.valnevio.recommendations.data.util.AppFilters;
import com.valnevio.recommendations.model.AppsResponse;
import com.valnevio.recommendations.network.ApiResponse;
import com.valnevio.recommendations.network.AppsApi;
import com.valnevio.recommendations.network.NetworkBoundResource;
import com.valnevio.recommendations.network.Resource;
import com.valnevio.recommendations.database.model.AppInfo;

import java.util.List;

import retrofit2.Response;

/**
 * Base for creating a repository class to interact with Apps.
 * <p>
 * This class
 * <ul>
 * <li>Makes a REST call for the details of the given packages using the
 * {@link #createCall()} function.
 * </ul>
 */
public abstract class PackageAppsResource<ResultListItemType>
        extends NetworkBoundResource<List<ResultListItemType>, List<AppInfo>> {
    private AppsApi appsApi;
    private boolean forceRefresh;
    private String[] packageNames;
    private PackageManager packageManager;

    @Override
    protected List<AppInfo> processResponse(ApiResponse<List<AppInfo>> response) {
        return extractApps(response);
    }

    protected PackageAppsResource(AppExecutors appExecutors, PackageManager packageManager,
                                  AppsApi appsApi, boolean forceRefresh, String[] packageNames) {

        super(appExecutors);
        this.appsApi = appsApi;
        this.packageManager = packageManager;
        this.forceRefresh = forceRefresh;
        this.packageNames = packageNames;
        // load() runs after the fields are assigned, so shouldFetch and createCall see
        // forceRefresh and packageNames.
        load();
    }

    @Override
    protected boolean shouldFetch(Resource<List<ResultListItemType>> data) {
        // Uses the same rule as AppsNetworkResource but with a fixed limit of one day; data saved
        // 25 hours ago is 90,000,000 ms old, above 86,400,000 ms, so it refetches.
        boolean validResource = data != null;
        boolean validTimeStamp = validResource && data.timestamp != null;
        boolean validData = validResource && data.data != null && !data.data.isEmpty();
        // refresh after one day
        return forceRefresh
                || !validTimeStamp
                || !validData
                || (System.currentTimeMillis() - data.timestamp)
                > DateUtils.DAY_IN_MILLIS;
    }

    @Override
    protected abstract LiveData<Resource<List<ResultListItemType>>> loadFromDb();

    /**
     * Takes the body through NetworkBoundResource's default processResponse and filters it when it
     * is not null; a null body stays null.
     */
    protected List<AppInfo> extractApps(ApiResponse<List<AppInfo>> response) {
        List<AppInfo> apps = super.processResponse(response);
        if (apps != null) {
            apps = AppFilters.removeExcludedApps(apps);
        }
        return apps;
    }

    @Override
    protected abstract void saveCallResult(List<AppInfo> appInfoList);


    @Override
    protected LiveData<ApiResponse<List<AppInfo>>> createCall() {
        String apiKey = AppConfig.getApiKey();

        MediatorLiveData<ApiResponse<List<AppInfo>>> appsResult = new MediatorLiveData<>();

        // Package names are joined with commas, so {"a", "b"} is sent as appList=a,b; the request
        // starts only when this LiveData becomes active.
        LiveData<ApiResponse<AppsResponse>> liveDataResponse =
                appsApi.getAppDetails(apiKey,
                        TextUtils.join(",", packageNames));

        appsResult.addSource(liveDataResponse, (response) -> {
                    if (response != null && response.body != null) {
                        List<AppInfo> apps = response.body.getApps();
                        // filter out excluded apps
                        apps = AppFilters.removeExcludedApps(apps);
                        // Response.success yields code 200, so the filtered list becomes the body
                        // that NetworkBoundResource saves; a missing body, including any failed
                        // HTTP reply, becomes a generic error with code 500.
                        appsResult.postValue(new ApiResponse<>(Response.success(apps)));
                    } else {
                        appsResult.postValue(
                                new ApiResponse<>(new Exception("Apps REST Call Error")));
                    }
                }
        );

        return appsResult;
    }


}
