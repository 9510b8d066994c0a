/*
 * One shared instance keeps the listener list and the running and pending flags under its monitor.
 * addCallback queues a listener and starts a run only when none is active. update decides whether
 * to fetch, then calls ConfigClient and stores the answer. finish hands the outcome to the queued
 * listeners and resets both flags, so the next addCallback starts afresh.
 */
package com.valnevio.configuration.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valnevio.configuration.sdk.backend.ConfigClient;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the remote configuration when none is stored, it is older than a day or the app was
 * updated, stores it through ConfigStore and answers every queued listener on the main thread.
 * Calls arriving during a fetch join it. Without a network the fetch waits for resume().
 */
class Updater {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long UPDATE_INTERVAL_MS = 24 * 60 * 60 * 1000L;
    private static final String DEFAULT_CONFIG_URL = "https://config.appservice.example/config";

    private static Updater instance;

    private final List<ConfigListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;
    /**
     * pending marks a run that stopped for lack of network, for resume to restart.
     */
    private boolean pending;

    static synchronized Updater getInstance() {
        if (instance == null) {
            instance = new Updater();
        }
        return instance;
    }

    /**
     * A null listener queues nothing but can still start a run, which resume relies on.
     */
    void addCallback(ConfigListener listener) {
        synchronized (this) {
            if (listener != null) {
                listeners.add(listener);
            }
            if (running) {
                return;
            }
            // The run itself happens on the SDK executor whenever ConfigStore invokes the referral
            // listener, outside this lock.
            running = true;
        }
        // A pending install referrer may still change clientId/affiliateId.
        ConfigStore.getInstance().setReferralListener(
                () -> ValnevioConfigurationSdk.getInstance().executor.execute(this::update));
    }

    /** The network is back: runs the fetch that waited for it, or the first one. */
    synchronized void resume() {
        // A last update time of 0 means no fetch has succeeded since it was cleared, so a first
        // run is started.
        if (pending || ConfigStore.getInstance().getLastUpdateTime() == 0) {
            ValnevioConfigurationSdk.getInstance().executor.execute(() -> addCallback(null));
        }
    }

    private void update() {
        ConfigStore store = ConfigStore.getInstance();
        if (store.hasVersionChanged()) {
            store.clearLastUpdateTime();
        }
        long lastUpdate = store.getLastUpdateTime();
        // Debug mode ignores the interval. Example: a fetch 23 hours ago gives 82,800,000 <
        // 86,400,000, so listeners get success without an update.
        if (lastUpdate != 0 && !ConfigStore.isDebugMode()
                && System.currentTimeMillis() - lastUpdate < UPDATE_INTERVAL_MS) {
            finish(false, true, 0, null);
            return;
        }
        Context context = ValnevioConfigurationSdk.getContext();
        if (!NetworkMonitor.isNetworkConnected(context)) {
            // No finish here, so the listeners stay queued until resume starts the next run.
            synchronized (this) {
                pending = true;
                running = false;
            }
            return;
        }
        if (StringUtils.isNullOrEmpty(store.getClientId()) || StringUtils.isNullOrEmpty(store.getAppId())) {
            finish(false, false, -3, "Nimbus Configuration SDK is not configured");
            return;
        }
        Map<String, String> query = new LinkedHashMap<>();
        query.put("clientId", store.getClientId());
        query.put("affiliateId", store.getAffiliateId());
        query.put("appId", store.getAppId());
        query.put("packageName", context.getPackageName());
        query.put("versionCode", String.valueOf(store.getVersionCode()));
        try {
            Map<String, String> params = ConfigClient.fetch(
                    store.getParam("configUrl", DEFAULT_CONFIG_URL), query, ConfigStore.isDebugMode());
            boolean updated = false;
            // Null means the server reported no change, so only the check time is refreshed.
            if (params == null) {
                store.saveLastUpdateTime();
            } else {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    updated |= !entry.getValue().equals(store.getParam(entry.getKey(), null));
                }
                List<String> kept = store.getSnapshotKeys();
                kept.addAll(params.keySet());
                // A stored key found in neither the snapshot keys nor the new answer also counts
                // as an update.
                updated |= !kept.containsAll(store.getParamKeys());
                store.storeParams(params);
            }
            finish(updated, true, 0, null);
        } catch (ConfigClient.HttpException e) {
            finish(false, false, e.code, e.getMessage());
        } catch (IOException | RuntimeException e) {
            finish(false, false, -1, e.getMessage());
        } catch (JSONException e) {
            finish(false, false, -2, e.getMessage());
        }
    }

    private void finish(boolean updated, boolean success, int errorCode, String errorMessage) {
        List<ConfigListener> done;
        synchronized (this) {
            // Copying and clearing under the lock, then posting outside it, means a listener added
            // meanwhile waits for a new run instead of being lost.
            done = new ArrayList<>(listeners);
            listeners.clear();
            running = false;
            pending = false;
        }
        for (ConfigListener listener : done) {
            mainHandler.post(() -> listener.onConfigReady(updated, success, errorCode, errorMessage));
        }
    }
}
