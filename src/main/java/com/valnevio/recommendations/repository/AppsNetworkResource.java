/*
 * Loads a list of apps from local storage and refetches offers from the apps backend when forced,
 * or when the data is empty, has no timestamp or is stale. The network request waits on
 * CountryRepository. Once a country code is known, it requests offers for Android, drops apps that
 * AppFilters.removeEnabledApps rejects, and re-wraps the list as a successful ApiResponse that
 * NetworkBoundResource can save. Subclasses provide storage through saveCallResult and loadFromDb,
 * and the request itself through fetchAppOffers.
 */
package com.valnevio.recommendations.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.pm.PackageManager;

import com.valnevio.util.AppExecutors;
import com.valnevio.recommendations.data.util.AppConfig;
import com.valnevio.recommendations.data.util.AppFilters;
import com.valnevio.recommendations.data.util.StringUtils;
import com.valnevio.recommendations.model.AppsResponse;
import com.valnevio.recommendations.network.ApiResponse;
import com.valnevio.recommendations.network.NetworkBoundResource;
import com.valnevio.recommendations.network.Resource;
import com.valnevio.recommendations.database.model.AppInfo;

import java.util.List;

import retrofit2.Response;

/**
 * Base for creating a repository class to interact with Apps.
 *
 */
@SuppressWarnings("WeakerAccess")
public abstract class AppsNetworkResource<ResultListItemType>
        extends NetworkBoundResource<List<ResultListItemType>, List<AppInfo>> {
    private final boolean forceRefresh;
    private PackageManager packageManager;
    private CountryRepository countryRepository;

    public AppsNetworkResource(AppExecutors appExecutors, CountryRepository countryRepository,
                               PackageManager packageManager, boolean forceRefresh) {
        super(appExecutors);
        this.countryRepository = countryRepository;
        this.packageManager = packageManager;
        this.forceRefresh = forceRefresh;
        // load() comes last so that forceRefresh, packageManager and countryRepository are
        // assigned before shouldFetch or createCall can read them.
        load();
    }

    @Override
    protected abstract void saveCallResult(List<AppInfo> appInfoList);

    @Override
    protected boolean shouldFetch(Resource<List<ResultListItemType>> data) {
        boolean validResource = data != null;
        boolean validTimeStamp = validResource && data.timestamp != null;
        boolean validData = validResource && data.data != null && !data.data.isEmpty();
        // The null-timestamp check comes first, so the subtraction never unboxes a null Long.
        // Example: with a refresh frequency of 3,600,000 ms and data saved 5,000,000 ms ago,
        // 5,000,000 > 3,600,000, so a fetch starts.
        return forceRefresh
                || !validTimeStamp
                || !validData
                || (System.currentTimeMillis() - data.timestamp)
                > AppConfig.getInventoryRefreshFrequency();
    }

    @Override
    protected abstract LiveData<Resource<List<ResultListItemType>>> loadFromDb();

    @Override
    protected LiveData<ApiResponse<List<AppInfo>>> createCall() {
        MediatorLiveData<ApiResponse<List<AppInfo>>> appsResult = new MediatorLiveData<>();

        // The country source is never removed, so each later successful country value requests
        // offers again and adds another inner source.
        appsResult.addSource(countryRepository.getCountry(), (countryResource) -> {
            // LOADING country values are ignored; only a null value, or a finished value that
            // failed, emits an error response. A success without a country goes on below.
            if (countryResource == null || !countryResource.isSuccess()) {
                if (countryResource == null || (countryResource.isNotLoading() &&
                        !countryResource.isSuccess())) {
                    // An ApiResponse built from a Throwable has code 500, so NetworkBoundResource
                    // treats it as a failed fetch.
                    appsResult.postValue(new ApiResponse<>(new Exception("No country data")));
                }
                return;
            }

            String apiKey = AppConfig.getApiKey();
            String affiliateId = AppConfig.getAffiliateId();
            String countryCode = countryResource.data;
            // A missing or blank country code falls back to the configured default.
            if (countryCode == null || !StringUtils.isNotBlank(countryCode)) {
                countryCode = AppConfig.getCountryCode();
            }
            // apiKey and affiliateId are read from AppConfig on every successful country value,
            // not once per resource.
            LiveData<ApiResponse<AppsResponse>> apiResponseLiveData =
                    fetchAppOffers(apiKey,
                            "android",
                            affiliateId,
                            countryCode);

            appsResult.addSource(apiResponseLiveData, (response) -> {
                        if (response != null && response.body != null) {
                            List<AppInfo> apps = response.body.getApps();
                            // filter out enabled apps
                            apps = AppFilters.removeEnabledApps(packageManager, apps);
                            // Response.success gives code 200 and no message, so isSuccessful
                            // holds and processResponse returns the filtered list as the body.
                            appsResult.postValue(new ApiResponse<>(Response.success(apps)));
                        } else {
                            // A null response or a response without a body, which includes every
                            // failed HTTP reply, becomes this generic error, so the server's
                            // message is not passed on.
                            appsResult.postValue(
                                    new ApiResponse<>(new Exception("Apps REST Call Error")));
                        }
                    }
            );
        });

        return appsResult;
    }


    /**
     * Subclasses issue the offers request; createCall always passes "android" as os, together with
     * the resolved country code.
     */
    protected abstract LiveData<ApiResponse<AppsResponse>> fetchAppOffers(String apiKey,
                                                                          String os,
                                                                          String affiliateId,
                                                                          String countryCode);
}
