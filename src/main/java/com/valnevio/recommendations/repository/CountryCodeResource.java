/*
 * Supplies a cached country code through NetworkBoundResource and refreshes it from the
 * geolocation service when the code is empty or more than an hour old. Freshness comes from the
 * update time stored in RecommendationPreferences, not from the loaded Resource. A successful
 * reply writes both the time and the code back there, and subclasses decide how loadFromDb exposes
 * those stored values.
 */
package com.valnevio.recommendations.repository;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.valnevio.util.AppExecutors;
import com.valnevio.recommendations.data.util.RecommendationPreferences;
import com.valnevio.recommendations.model.CountryResponse;
import com.valnevio.recommendations.network.ApiResponse;
import com.valnevio.recommendations.network.GeoApi;
import com.valnevio.recommendations.network.NetworkBoundResource;
import com.valnevio.recommendations.network.Resource;

import java.util.concurrent.TimeUnit;

/**
 * Base for creating repository class to interact with Country Codes.
 */
@SuppressWarnings("WeakerAccess")
public abstract class CountryCodeResource extends NetworkBoundResource<String, CountryResponse> {
    // Update every hour.
    private static final long CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(1);
    private static final String TAG = null;
    private RecommendationPreferences prefs;
    private GeoApi geoApi;

    public CountryCodeResource(AppExecutors appExecutors, GeoApi geoApi, RecommendationPreferences
            prefs) {
        super(appExecutors);
        this.geoApi = geoApi;
        this.prefs = prefs;
        load();
    }


    @Override
    protected void saveCallResult(CountryResponse item) {
        // Runs on the disk IO executor; the time is recorded even when the reply's country_short
        // is null.
        prefs.put(RecommendationPreferences.countryCodeLastUpdateTime, System.currentTimeMillis());
        prefs.put(RecommendationPreferences.countryCodeCached, item.getCountryShort());
    }


    @Override
    protected abstract LiveData<Resource<String>> loadFromDb();

    protected boolean shouldFetch(Resource<String> countryData) {
        long lastUpdate = prefs.get(RecommendationPreferences.countryCodeLastUpdateTime);
        // Example: a last update 90 minutes ago gives 5,400,000 ms, which is above the 3,600,000
        // ms limit, so a fetch starts even when a code is cached.
        boolean cacheExpired = (System.currentTimeMillis() - lastUpdate) > (CACHE_DURATION_MS);
        return (countryData == null)
                || TextUtils.isEmpty(countryData.data)
                || cacheExpired;
    }

    @Override
    protected LiveData<ApiResponse<CountryResponse>> createCall() {
        return geoApi.getIpGeoLocation();
    }

    String getCachedCountry( ) {
        return prefs.get(RecommendationPreferences.countryCodeCached);
    }

    long getCachedTimestamp( ) {
        return prefs.get(RecommendationPreferences.countryCodeLastUpdateTime);
    }

}
