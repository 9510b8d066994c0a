/*
 * Keeps the SDK configuration as a lazily created singleton: a string key-value map plus client,
 * affiliate and app ids, persisted in SharedPreferences. loadConfig fills params from the asset
 * properties file, which is required, and then from the first of stored install-referrer
 * parameters or a content provider that yields a client id, falling back to property files on the
 * file system. It snapshots that result, overlays previously stored parameters except the
 * identifier keys, and then either saves the ids as last used or restores them when the provider
 * refused access. storeParams later rebuilds params from the snapshot plus fetched values and
 * persists them. A missing referral starts an asynchronous install-referrer request that reruns
 * loadConfig when it finishes.
 */
package com.valnevio.configuration.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ConfigStore{
    /**
     * Created once under double-checked locking and holds the application context taken from
     * ValnevioConfigurationSdk.
     */
    @SuppressLint("StaticFieldLeak")
    private static ConfigStore instance;
    private String affiliateId;
    private String appId;
    private String clientId;
    /**
     * Set when the provider query throws SecurityException; loadConfig then restores the last used
     * ids instead of saving the current ones.
     */
    boolean providerBlocked;
    private static boolean debugMode = false;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Live values read by getParam.
     */
    private HashMap<String, String> params;
    /**
     * Copy of params taken right after the sources are loaded and before stored parameters are
     * overlaid; storeParams uses it as the base layer.
     */
    private HashMap<String, String> snapshot;
    /**
     * Milliseconds of the last store, read from preferences at construction; 0 means nothing has
     * been stored.
     */
    private long lastUpdateTime;

    /**
     * True while an install-referrer request is in flight; it blocks a second request and makes
     * setReferralListener wait.
     */
    private boolean referralPending = false;
    private ReferralListener referralListener = null;

    private ConfigStore(){
        params = new HashMap<String, String>();
        // The SDK context must already be set when the first getInstance call happens, because the
        // preferences are opened here.
        context = ValnevioConfigurationSdk.getContext();
        prefs = context.getSharedPreferences("valnevio_config_sdk", Context.MODE_PRIVATE);
        lastUpdateTime = prefs.getLong("pref_last_update_time", 0);
    }

    static ConfigStore getInstance(){
        if(instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }

        return instance;
    }

    /**
     * Returns false only when the asset properties cannot be read or lack clientId or appId;
     * params then keeps whatever was applied before the failure.
     */
    boolean loadConfig() {
        if(!loadFromSources())
            return false;

        // Taken before restoreParams so that stored values from an earlier fetch do not become
        // part of the base layer.
        snapshot = new HashMap<>(params);
        restoreParams();

        // With a blocked provider, ids saved by an earlier run replace the ones just loaded and
        // are written back into params.
        if(providerBlocked) {
            restoreLastUsed();
        } else {
            saveLastUsed();
        }

        return true;
    }

    public String getAffiliateId() {
        return affiliateId;
    }

    private void setAffiliateId(String affiliateID) {
        this.affiliateId = affiliateID;
    }

    public String getClientId() {
        return clientId;
    }

    private void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAppId() {
        return appId;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    static void setDebugMode(boolean debugMode) {
        ConfigStore.debugMode = debugMode;
    }

    long getLastUpdateTime() {
        return lastUpdateTime;
    }

    void saveLastUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("pref_last_update_time", lastUpdateTime);
        editor.apply();
    }

    void clearLastUpdateTime() {
        lastUpdateTime = 0;
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("pref_last_update_time");
        editor.apply();
    }

    /**
     * Returns defaultValue only when the key is absent; a stored empty string is returned as it
     * is.
     */
    String getParam(String key, String defaultValue) {
        String value = params.get(key);
        if(value == null)
            return defaultValue;
        return value;
    }

    /**
     * Returns a copy, so callers can iterate while params changes.
     */
    List<String> getParamKeys() {
        return new ArrayList<>(params.keySet());
    }

    /**
     * Valid only after loadConfig has succeeded, because snapshot is first assigned there.
     */
    List<String> getSnapshotKeys() {
        return new ArrayList<>(snapshot.keySet());
    }

    private boolean loadFromSources() {
        if(!loadFromProperties())
            return false;

        // Referral parameters take precedence over both the provider and the file system.
        if(loadReferralParams())
            return true;

        if(loadFromProvider())
            return true;

        // The file-system result is not checked: assets already loaded, so the load counts as a
        // success either way.
        loadFromFileSystem();

        return true;
    }

    private boolean loadFromProvider() {
        final Uri CONTENT_URI = Uri.parse("content://com.valnevio.configuration.airfindconfigprovider.provider/configproperties");
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(CONTENT_URI, null, null, null,
                    null);

        } catch (SecurityException se) {
            // Marks the provider as refused; the cursor stays null and the method falls through to
            // return false.
            providerBlocked = true;
            Log.e("Configuration", "Unable to access Nimbus Content Provider", se);
        } catch (Exception e) {
            Log.e("Configuration", "Nimbus Content Provider unknown error", e);
        }

        if (cursor != null) {
            Map<String, String> params = new HashMap<String, String>();
            while (cursor.moveToNext()) {
                String nameColumnValue = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                // Maps the "clientID" spelling to "clientId" so that provider values end up under
                // a single key.
                String name = "clientID".equals(nameColumnValue) ? "clientId" : nameColumnValue;
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                params.put(name, value);
            }
            cursor.close();

            // Provider values are merged only when they contain a client id; the old client id
            // entries are dropped first so applyIdentifiers picks up the provider's value.
            if(hasClientId(params)) {
                this.params.remove("clientId");
                this.params.remove("clientID");
                this.params.putAll(params);
                applyIdentifiers();
                return true;
            }
        }
        return false;
    }

    private boolean loadFromProperties() {
        boolean loaded = false;

        Properties properties = PropertiesLoader.loadFromAssets(context);
        if(properties != null) {
            applyProperties(properties, true);
            loaded = true;

            // clientId was set through applyIdentifiers inside applyProperties, so a file without
            // either spelling of the key fails here.
            if(StringUtils.isNullOrEmpty(getClientId())) {
                SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not configured correctly. " +
                        String.format("Please specify \"%s\" in your af.properties file in assets folder.",
                                "clientId"));
                return false;
            }
            if(StringUtils.isNullOrEmpty(getAppId())) {
                SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not configured correctly. " +
                        String.format("Please specify \"%s\" in your af.properties file in assets folder.",
                                "appId"));
                return false;
            }
        }

        return loaded;
    }

    /**
     * Either spelling counts, but a null or empty value does not.
     */
    private boolean hasClientId(Map<String, String> params) {
        return !StringUtils.isNullOrEmpty(params.get("clientID")) ||
                !StringUtils.isNullOrEmpty(params.get("clientId"));
    }

    /**
     * Loads the first property file found in PropertyFileDirs. Its appId is ignored because
     * initialLoad is false.
     */
    synchronized boolean loadFromFileSystem() {
        boolean loaded = false;

        Properties properties = PropertiesLoader.loadFromDirectories();
        if(properties != null) {
            applyProperties(properties, false);
            loaded = true;
        }
        return loaded;
    }

    /**
     * Layers the maps: snapshot first, then the new values override keys they share; any restored
     * value not present in either map is dropped. The ids are not reapplied here. Parameters and
     * the new update time are written in one apply.
     */
    synchronized void storeParams(Map<String, String> params) {
        this.params.clear();
        this.params.putAll(snapshot);
        this.params.putAll(params);
        SharedPreferences.Editor editor = prefs.edit();
        saveParams(editor);
        lastUpdateTime = System.currentTimeMillis();
        editor.putLong("pref_last_update_time", lastUpdateTime);
        editor.apply();
    }

    /**
     * Encodes each entry as "key=value". Parsing splits at the first "=", so keys must not contain
     * "=" while values may; for example "a=b=c" reads back as key "a" with value "b=c".
     */
    private void saveParams(SharedPreferences.Editor editor) {
        Set<String> paramsSet = new HashSet<>();
        for(String key : params.keySet()) {
            paramsSet.add(key + "=" + params.get(key));
        }
        editor.putStringSet("parameters", paramsSet);
    }

    /**
     * Writes only if no referral parameters exist yet, so the first stored set is kept and later
     * calls do nothing.
     */
    static void storeReferralParams(Context context, Set<String> params) {
        SharedPreferences prefs = context.getSharedPreferences("valnevio_config_sdk", Context.MODE_PRIVATE);
        if(!prefs.contains("referral_params")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("referral_params", params);
            editor.apply();
        }
    }

    /**
     * Stored identifier keys are skipped so that the ids from the sources always win over stored
     * ones.
     */
    private void restoreParams() {
        Set<String> paramsSet = prefs.getStringSet("parameters", new HashSet<String>());
        for(String entry: paramsSet) {
            int index = entry.indexOf("=");
            String key = entry.substring(0, index);

            if("clientId".equals(key) || "clientID".equals(key)
                    || "affiliateId".equals(key) || "appId".equals(key))
                continue;

            String value = entry.substring(index + 1, entry.length());
            params.put(key, value);
        }
    }

    private boolean loadReferralParams() {
        Set<String> referralParams = prefs.getStringSet("referral_params", null);

        // With nothing stored, a referrer request starts and other sources are used for this load.
        if(referralParams == null) {
            requestReferral();
            return false;
        }

        HashMap<String, String> referrerParams = new HashMap<>();
        for(String entry: referralParams) {
            int index = entry.indexOf("=");
            String key = entry.substring(0, index);
            String value = entry.substring(index + 1, entry.length());
            referrerParams.put(key, value);
        }

        // Referral values are applied only when they include a client id; otherwise the provider
        // is tried next.
        if(hasClientId(referrerParams)) {
            params.putAll(referrerParams);
            applyIdentifiers();
            return true;
        }

        return false;
    }

    /**
     * At most one connection is open at a time because referralPending is checked and set here on
     * the calling thread.
     */
    private void requestReferral() {
        if(referralPending)
            return;

        referralPending = true;

        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if(responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {

                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        // Non-OK responses and read failures skip this step but still reach the
                        // reload below.
                        SdkUtils.handleReferrer(context, response.getInstallReferrer());

                    } catch (Exception ignored) {

                    }
                }
                // Reruns the full load so any referral parameters stored by now are used. If none
                // were stored, loadReferralParams calls requestReferral again, which returns at
                // once because referralPending is still true.
                loadConfig();
                onReferralCompleted();
                try {
                    referrerClient.endConnection();
                } catch (Exception ignored) {}
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect only releases waiting listeners and does not reload the
                // configuration.
                onReferralCompleted();
                try {
                    referrerClient.endConnection();
                } catch (Exception ignored) {}
            }
        });
    }

    /**
     * With no request pending, the listener runs at once on the calling thread; otherwise it
     * replaces any earlier waiting listener.
     */
    public void setReferralListener(ReferralListener listener) {
        Log.d("Configuration", "setReferralListener");
        if(!referralPending) {
            listener.onComplete();
        } else {
            this.referralListener = listener;
        }
    }

    /**
     * Clears the pending flag before notifying, and the listener is called once and then dropped.
     */
    private void onReferralCompleted() {
        Log.d("Configuration", "referralCallCompleted");
        referralPending = false;
        if (referralListener != null) {
            referralListener.onComplete();
            referralListener = null;
        }
    }

    private void applyProperties(Properties properties, boolean initialLoad) {
        try {
            // Clears the old client id entries, although applyIdentifiers still falls back to the
            // current clientId field when the new file has neither key.
            params.remove("clientId");
            params.remove("clientID");

            for(Object entry : properties.keySet()) {
                String key = (String) entry;
                String value = properties.getProperty(key);

                // Only the asset file may set appId, so file-system files can change neither the
                // appId entry nor the field.
                if("appId".equals(key) && !initialLoad)
                        continue;

                params.put(key, value);
            }

            if(initialLoad)
                setAppId(params.get("appId"));

            applyIdentifiers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Precedence is "clientId", then "clientID", then the previous field value; for example, with
     * clientID=A and clientId=B the id becomes B. affiliateId becomes null when the key is absent.
     */
    private void applyIdentifiers() {
        setClientId(getParam("clientID", getClientId()));
        setClientId(getParam("clientId", getClientId()));
        setAffiliateId(params.get("affiliateId"));
    }

    /**
     * Records the ids as they stand so that a later run with a refused provider can restore them.
     */
    private void saveLastUsed() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_last_used_client_id", getClientId());
        editor.putString("pref_last_used_affiliate_id", getAffiliateId());
        editor.putString("pref_last_used_app_id", getAppId());
        editor.apply();
    }

    private void restoreLastUsed() {
        // Each stored value falls back to the current id when it is missing.
        setClientId(prefs.getString("pref_last_used_client_id", getClientId()));
        setAffiliateId(prefs.getString("pref_last_used_affiliate_id", getAffiliateId()));
        setAppId(prefs.getString("pref_last_used_app_id", getAppId()));

        params.put("clientId", getClientId());
        params.put("affiliateId", getAffiliateId());
        params.put("appId", getAppId());
    }

    /**
     * Returns true once per change of version code and stores the new code. For example, stored 0
     * and current 12 returns true; the next call returns false.
     */
    public boolean hasVersionChanged() {
        int versionCode = getVersionCode();
        int lastVersionCode = prefs.getInt("pref_last_version_code", 0);
        if(lastVersionCode != versionCode) {
            prefs.edit().putInt("pref_last_version_code", versionCode).apply();
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the package info cannot be read, which hasVersionChanged compares like any
     * other code.
     */
    int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }
}
