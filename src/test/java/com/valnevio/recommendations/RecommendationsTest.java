/*
 * Checks getRecommendations for category "1200" against StandInServer. Stored recommendations
 * within the look-back are published first, and only the shortfall is fetched. With the server
 * stopped and nothing stored, an empty list is published.
 */
package com.valnevio.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnevio.recommendations.database.model.AppInfo;
import com.valnevio.recommendations.repository.RecommendationsRepository;
import com.valnevio.standin.StandInServer;

import org.junit.Test;

import java.util.List;
import java.util.Set;

public class RecommendationsTest extends SdkTestBase {

    /**
     * Each call asks a fresh repository and takes its first non-null emission.
     */
    private List<AppInfo> recommend(int limit) throws InterruptedException {
        RecommendationsRepository repository = RecommendationsSdk.getInstance().recommendationsRepository();
        return awaitValue(repository.getRecommendations(limit, "1200", 7), apps -> apps != null);
    }

    @Test
    public void storedRecommendationsComeFirstAndTheShortfallIsFetched() throws Exception {
        // Nothing stored: all five fetched, stored and published.
        Set<String> first = AppOffersTest.ids(recommend(5));
        // Five distinct ids show that a full set was fetched.
        assertEquals(5, first.size());

        // Five stored within the look-back: published as they are, without a call.
        StandInServer.stop();
        try {
            // The same five ids with the server down show that they came from storage.
            assertEquals(first, AppOffersTest.ids(recommend(5)));
        } finally {
            StandInServer.start();
        }

        // Seven asked: the five stored plus the one US offer not yet recommended.
        Set<String> more = AppOffersTest.ids(recommend(7));
        // Seven are asked, but only one offer beyond the stored five exists, so six come back.
        assertEquals(6, more.size());
        assertTrue(more.containsAll(first));
    }

    @Test
    public void whenNothingCanBeFetchedTheStoredListIsPublished() throws Exception {
        StandInServer.stop();
        try {
            RecommendationsRepository repository = RecommendationsSdk.getInstance().recommendationsRepository();
            // The predicate accepts the first emission whatever it holds, and an empty list shows
            // that nothing was stored or fetched.
            assertTrue(awaitValue(repository.getRecommendations(5, "1200", 7), apps -> true).isEmpty());
        } finally {
            StandInServer.start();
        }
    }
}
