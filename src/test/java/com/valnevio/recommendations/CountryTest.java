/*
 * Checks the country repository against StandInServer. The first fetch returns "US" and stores
 * both the code and the save time in RecommendationPreferences. With the server stopped, a fresh
 * cache is served as success. A cache aged past an hour triggers a fetch whose failure returns
 * ERROR, while the stored code is kept both in the result and in the preferences.
 */
package com.valnevio.recommendations;

import static org.junit.Assert.assertEquals;

import com.valnevio.recommendations.data.util.RecommendationPreferences;
import com.valnevio.recommendations.network.Resource;
import com.valnevio.recommendations.network.Status;
import com.valnevio.standin.StandInServer;

import org.junit.Test;

public class CountryTest extends SdkTestBase {

    private Resource<String> country() throws InterruptedException {
        // Each call builds a new repository and waits for its first emission that is not loading.
        return awaitValue(RecommendationsSdk.getInstance().createCountryRepository().getCountry(), r -> r != null && r.isNotLoading());
    }

    @Test
    public void countryIsFetchedCachedAndKeptOnError() throws Exception {
        RecommendationPreferences prefs = RecommendationsSdk.getInstance().createStore();
        Resource<String> fetched = country();
        assertEquals(Status.SUCCESS, fetched.status);
        assertEquals("US", fetched.data);
        assertEquals("US", prefs.get(RecommendationPreferences.countryCodeCached));
        // Save time of the first fetch, used below to age the cache.
        long savedAt = prefs.get(RecommendationPreferences.countryCodeLastUpdateTime);

        StandInServer.stop();
        try {
            // Fresh cache: served without a call.
            Resource<String> cached = country();
            assertEquals(Status.SUCCESS, cached.status);
            assertEquals("US", cached.data);
            // Over an hour old: fetched again; the server is down, so the cached code stays.
            prefs.put(RecommendationPreferences.countryCodeLastUpdateTime, savedAt - 3_700_000L);
            Resource<String> failed = country();
            assertEquals(Status.ERROR, failed.status);
            assertEquals("US", failed.data);
            assertEquals("US", prefs.get(RecommendationPreferences.countryCodeCached));
        } finally {
            StandInServer.start();
        }
    }
}
