/*
 * Hands out country-code LiveData, with each call building a new CountryCodeResource. All of those
 * resources share a single MutableLiveData on this repository as their storage side. That holder
 * is built from the cached preferences when first needed and is dropped after a network save, so
 * the reload that NetworkBoundResource performs after saving reads the new code.
 */
package com.valnevio.recommendations.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.valnevio.util.AppExecutors;
import com.valnevio.recommendations.data.util.RecommendationPreferences;
import com.valnevio.recommendations.model.CountryResponse;
import com.valnevio.recommendations.network.GeoApi;
import com.valnevio.recommendations.network.Resource;

/**
 * A repository which fetches the country code from the available service.
 * <p>
 * This <p>uses{@link com.valnevio.recommendations.network.LiveDataCallAdapter} calls, the result is always in
 * <code>LiveData<ApiResponse></code> form. </>
 * <p>
 */
public class CountryRepository {
    private RecommendationPreferences prefs;
    private AppExecutors appExecutors;
    private MutableLiveData<Resource<String>> countryLiveData;
    private GeoApi geoApi;

    public CountryRepository(AppExecutors appExecutors, GeoApi geoApi,
                             RecommendationPreferences prefs) {
        this.appExecutors = appExecutors;
        this.geoApi = geoApi;
        this.prefs = prefs;
    }

    public LiveData<Resource<String>> getCountry() {
        return new CountryCodeResource(appExecutors, geoApi, prefs) {
            @Override
            protected void saveCallResult(CountryResponse item) {
                super.saveCallResult(item);
                // Clearing the shared holder also affects resources created by earlier getCountry
                // calls, since they all read this field.
                countryLiveData = null;
            }

            @Override
            protected LiveData<Resource<String>> loadFromDb() {
                if (countryLiveData == null) {
                    String countryCode = getCachedCountry();
                    long timestamp = getCachedTimestamp();
                    countryLiveData = new MutableLiveData<>();
                    // postValue delivers later on the main thread rather than during this call;
                    // later calls reuse the holder and see its last value.
                    countryLiveData.postValue(Resource.success(countryCode, timestamp));
                }
                return countryLiveData;
            }
        }.getAsLiveData();
    }
}
