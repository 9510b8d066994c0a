/*
 * Loads featured ad tiles. loadTiles waits for the first advertising id, then runs a
 * NetworkBoundResource. That resource reads the copy cached under "tiles" in the ObjectStore,
 * decides from its age whether to call the tiles API, and saves successful replies back under the
 * same key. Click and impression URLs of cached tiles get the advertising id appended as an aaid
 * parameter. create wires everything from AppState, so AppState.init must run first: with a null
 * context, shouldFetch throws from ConnectivityUtils.isMobileConnected.
 */
package com.valnevio.tiles;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;
import com.valnevio.core.data.AdIdProvider;
import com.valnevio.core.data.CachedValue;
import com.valnevio.core.data.NetworkBoundResource;
import com.valnevio.state.AppState;
import com.valnevio.core.storage.ObjectStore;
import com.valnevio.recommendations.network.ApiResponse;
import com.valnevio.tiles.api.TilesApi;
import com.valnevio.tiles.api.TilesApiFactory;
import com.valnevio.tiles.model.TileItem;
import com.valnevio.tiles.model.TilesResponse;
import com.valnevio.util.AppExecutors;
import com.valnevio.util.ConnectivityUtils;
import com.valnevio.util.Logger;
import com.valnevio.util.TimeUtils;

import java.util.List;

public class TilesRepository {

    private final Context context;
    private final AppExecutors executors;
    private final TilesApi api;
    private final ObjectStore store;

    /**
     * Context and executors are read from AppState when this is called, so a repository made
     * before AppState.init keeps null values.
     */
    public static TilesRepository create() {
        return new TilesRepository(
                AppState.getAppContext(),
                AppState.getExecutors(),
                new TilesApiFactory().createTilesApi(),
                new ObjectStore(AppState.getAppContext()));
    }

    private TilesRepository(Context context,
                            AppExecutors executors,
                            TilesApi api,
                            ObjectStore store) {

        this.context = context;
        this.executors = executors;
        this.api = api;
        this.store = store;
    }

    public LiveData<CachedValue<TilesResponse>> loadTiles() {
        MediatorLiveData<CachedValue<TilesResponse>> result = new MediatorLiveData<>();

        LiveData<String> aaid = AdIdProvider.getAdId();

        result.addSource(aaid, adId -> {
            // Dropping the id source after its first value means a later id change does not start
            // a second fetch into the same result.
            result.removeSource(aaid);

            LiveData<CachedValue<TilesResponse>> tiles = fetchTiles(adId);

            // From here on, the result mirrors whatever the resource emits.
            result.addSource(tiles, ResultForwarder.create(result));
        });

        return result;
    }

    private LiveData<CachedValue<TilesResponse>> fetchTiles(final String aaid) {

        return new NetworkBoundResource<TilesResponse>(executors) {

            @Override
            protected void saveCallResult(TilesResponse value) {
                saveTiles(value);
            }

            protected void saveTiles(TilesResponse response) {
                store.put("tiles", response);
            }

            @Override
            protected boolean shouldFetch(CachedValue cachedValue) {
                boolean dsEnabled = AppState.getDsEnabled();
                boolean connected = ConnectivityUtils.isMobileConnected(context);

                float hours;

                // Data Saver on a cellular connection selects the longer refresh window, 24 hours
                // unless configured; otherwise the window is 4 hours. For example, a cache 5 hours
                // old is refetched normally (5 < 4 is false) but kept under Data Saver on mobile
                // (5 < 24).
                if (dsEnabled && connected) {
                    hours = ValnevioConfigurationSdk
                            .getFloat(
                                    "dsFeaturedAdTileRefreshFrequency",
                                    24.0F);
                } else {
                    hours = ValnevioConfigurationSdk
                            .getFloat(
                                    "featuredAdTileRefreshFrequency",
                                    4.0F);
                }

                // A missing cache or timestamp always fetches. An age equal to the window also
                // fetches, because only an age strictly below it keeps the cache.
                return cachedValue == null
                        || cachedValue.timestamp == null
                        || !(TimeUtils.millisToHours(System.currentTimeMillis() - cachedValue.timestamp) < hours);
            }

            @Override
            protected LiveData<CachedValue<TilesResponse>> loadFromDb() {
                CachedValue<TilesResponse> value = null;

                // A failing store read is logged and handled like an empty cache.
                try {
                    value = store.get(
                            "tiles",
                            TilesResponse.class);
                } catch (Exception e) {
                    Logger.logError("TilesRepository", e);
                }

                if (value != null && value.value != null) {
                    List<TileItem> tiles = value.value.getAdTiles();

                    if (tiles != null) {
                        // The URLs are rewritten only on the loaded objects; nothing here writes
                        // them back to the store.
                        for (TileItem tile : tiles) {
                            tile.setImpressionUrl(
                                    appendAaid(tile.getImpressionUrl(), aaid));
                            tile.setClickUrl(
                                    appendAaid(tile.getClickUrl(), aaid));
                        }
                    }
                }

                MutableLiveData<CachedValue<TilesResponse>> cached = new MutableLiveData<>();
                cached.setValue(CachedValue.of(value));
                return cached;
            }

            @Override
            protected LiveData<ApiResponse<TilesResponse>> createCall() {
                // A configured apiKey overrides the one passed to AppState.init, and the tile
                // limit defaults to 4.
                String apiKey = ValnevioConfigurationSdk.getString("apiKey", AppState.getApiKey());
                String affiliateId = ValnevioConfigurationSdk.getAffiliateId();
                String subAffiliateId = ValnevioConfigurationSdk.getString("subAffiliateId");
                int limit = ValnevioConfigurationSdk.getInt("adTileLimit", 4);

                return api.getFeaturedTiles(apiKey, affiliateId, subAffiliateId, limit);
            }

            @Override
            protected boolean isSuccessful(TilesResponse response) {
                // Success is judged from the body's status code, which must be the string "0"; a
                // null body counts as failure.
                return response != null
                        && "0".equals(response.getStatusCode());
            }

            @Override
            protected String getErrorMessage(TilesResponse response) {
                return response.getStatusDescription();
            }

        }.asLiveData();
    }

    /**
     * url must not be null. TileItem's getters return "" for missing URLs, and "" becomes
     * "?aaid=ID".
     */
    private String appendAaid(String url,
                              String aaid) {

        // Skipping URLs that already carry the parameter keeps repeated loads from adding it
        // twice. For example, "x?a=1" becomes "x?a=1&aaid=ID" and "x" becomes "x?aaid=ID".
        if (!url.contains("aaid=")) {
            url = url + (url.contains("?") ? "&" : "?") + "aaid=" + aaid;
        }

        return url;
    }
}
