package com.valnevio.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valnevio.core.data.CachedValue;
import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.recommendations.SdkTestBase;
import com.valnevio.standin.StandInServer;
import com.valnevio.tiles.model.TileItem;
import com.valnevio.tiles.model.TilesResponse;

import org.junit.Test;

public class TilesRepositoryTest extends SdkTestBase {

    /**
     * Waits for the first emitted CachedValue that actually holds tiles, skipping any without a
     * value.
     */
    private CachedValue<TilesResponse> load() throws InterruptedException {
        return awaitValue(TilesRepository.create().loadTiles(), v -> v != null && v.value != null);
    }

    /**
     * Stores tiles.time as the given hours before now and returns it. commit writes synchronously,
     * so the next load sees it. For example, age(8) stores now minus 28,800,000 ms.
     */
    private long age(long hours) {
        long time = System.currentTimeMillis() - hours * 3_600_000L;
        app.getSharedPreferences("object_store", Context.MODE_PRIVATE).edit().putLong("tiles.time", time).commit();
        return time;
    }

    @Test
    public void tilesAreFetchedCachedAndRefetchedWhenStale() throws Exception {
        CachedValue<TilesResponse> fetched = load();
        String aaid = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        assertEquals(4, fetched.value.getAdTiles().size());
        for (TileItem tile : fetched.value.getAdTiles()) {
            assertEquals("?src=tiles&aaid=" + aaid, tile.getClickUrl().substring(tile.getClickUrl().indexOf('?')));
        }
        // The second tile's impression URL has no query of its own.
        assertEquals("http://127.0.0.1:18080/impression/tile2?aaid=" + aaid, fetched.value.getAdTiles().get(1).getImpressionUrl());

        // Within the refresh time: served from the cache without a call.
        StandInServer.stop();
        try {
            CachedValue<TilesResponse> cached = load();
            assertEquals(fetched.timestamp, cached.timestamp);
            assertNull(cached.error);
        } finally {
            // Restarted in finally so later loads reach the server even if an assertion fails.
            StandInServer.start();
        }

        // On mobile data with Data Saver on, the cache lasts dsFeaturedAdTileRefreshFrequency (12 h), not 6 h.
        shadowOf(app.getSystemService(ConnectivityManager.class))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        // At 8 hours the entry is past 6 h but within 12 h. The same stored time comes back,
        // proving no fetch happened.
        long aged = age(8);
        assertEquals(aged, (long) load().timestamp);

        // At 30 hours even 12 h has passed, so a new fetch brings a new timestamp.
        age(30);
        assertNotEquals(fetched.timestamp, load().timestamp);
    }

    @Test
    public void aStatusOtherThanZeroIsAnErrorThatKeepsTheCache() throws Exception {
        CachedValue<TilesResponse> fetched = load();
        // Aging past every refresh period forces the next load to call the backend.
        age(30);
        // The configured apiKey becomes one the backend doesn't know.
        LockScreenTestSupport.setConfig("apiKey", "unknown-key");

        CachedValue<TilesResponse> failed = load();
        // The backend's message becomes the error, while the value keeps the tiles of the earlier
        // fetch.
        assertEquals("Unknown apiKey", failed.error);
        assertEquals(fetched.value.getAdTiles().size(), failed.value.getAdTiles().size());
    }
}
