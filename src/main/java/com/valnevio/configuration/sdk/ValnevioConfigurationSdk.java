package com.valnevio.configuration.sdk;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * <p>Entry point of the configuration SDK: initialization and access to the stored
 * configuration values.</p>
 */
public class ValnevioConfigurationSdk {

    @SuppressLint("StaticFieldLeak")
    private static volatile ValnevioConfigurationSdk instance;
    final Executor executor = Executors.newFixedThreadPool(2);
    private boolean initialized;
    private boolean loaded;
    private Context appContext;


    static ValnevioConfigurationSdk getInstance() {
        if (instance == null) {
            synchronized (ValnevioConfigurationSdk.class) {
                if (instance == null) {
                    instance = new ValnevioConfigurationSdk();
                }
            }
        }
        return instance;
    }

    private ValnevioConfigurationSdk() {
    }


    /**
     * <p>Initializes the SDK with the application context of the provided context.</p>
     * @param context Android context
     * @return indicate initialization is successful or not
     */
    public static boolean initialize(Context context) {
        return getInstance().setupContext(context.getApplicationContext());
    }

    /**
     * <p>Starts a configuration fetching with the provided invoke callback. This method will be
     * triggered asynchronously. Please provide callbacks to get the fetching result. </p>
     * @param configListener the callback for configuration fetching completion
     */
    public static void fetchConfig(final ConfigListener configListener) {
        if (!getInstance().initialized) {
            SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not initialized. " +
                    "Please use ValnevioConfigurationSdk.initialize(Application).");
            return;
        }

        getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                Updater.getInstance().addCallback(configListener);
            }
        });

    }

    /**
     * <p>Returns the current client id.</p>
     * @return the current client id or null
     */
    public static String getClientId() {
        if (!getInstance().initialized) {
            SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not initialized. " +
                    "Please use ValnevioConfigurationSdk.initialize(Application).");
            return null;
        }
        return ConfigStore.getInstance().getClientId();
    }

    /**
     * <p>Returns the current affiliate id.</p>
     * @return the current affiliate id or null
     */
    public static String getAffiliateId() {
        if (!getInstance().initialized) {
            SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not initialized. " +
                    "Please use ValnevioConfigurationSdk.initialize(Application).");
            return null;
        }
        return getString("affiliateId");
    }

    /**
     * <p>Returns the latest configuration stored in the device, given the config key.</p>
     * @param key configuration key
     * @return corresponding configuration value. If not found, return null
     * @see #getString(String, String)
     */
    public static String getString(String key) {
        if (!getInstance().initialized) {
            SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not initialized. " +
                    "Please use ValnevioConfigurationSdk.initialize(Application).");
            return null;
        }
        return ConfigStore.getInstance().getParam(key, null);
    }

    /**
     * <p>Returns the latest configuration stored in the device, given the config key and default
     * value.</p>
     * @param key configuration key
     * @param defaultValue value returned when the key is not found
     * @return corresponding configuration value or defaultValue
     */
    public static String getString(String key, String defaultValue) {
        if (!getInstance().initialized) {
            SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not initialized. " +
                    "Please use ValnevioConfigurationSdk.initialize(Application).");
            return defaultValue;
        }
        return ConfigStore.getInstance().getParam(key, defaultValue);
    }

    /**
     * <p>Returns the latest integer configuration stored in the device, given the config key and
     * default value.</p>
     * @param key configuration key
     * @param defaultValue fallback value
     * @return corresponding configuration value or defaultValue
     */
    public static int getInt(String key, int defaultValue) {
        if (!getInstance().initialized) {
            SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not initialized. " +
                    "Please use ValnevioConfigurationSdk.initialize(Application).");
            return defaultValue;
        }
        return SdkUtils.getIntSetting(key, defaultValue);
    }

    /**
     * <p>Returns the latest float-point configuration stored in the device, given the config key and
     * default value.</p>
     * @param key configuration key
     * @param defaultValue fallback value
     * @return corresponding configuration value or defaultValue
     */
    public static float getFloat(String key, float defaultValue) {
        if (!getInstance().initialized) {
            SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not initialized. " +
                    "Please use ValnevioConfigurationSdk.initialize(Application).");
            return defaultValue;
        }
        return SdkUtils.getFloatSetting(key, defaultValue);
    }

    /**
     * <p>Returns the latest boolean configuration stored in the device, given the config key and
     * default value.</p>
     * @param key configuration key
     * @param defaultValue fallback value
     * @return corresponding configuration value or defaultValue
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        if (!getInstance().initialized) {
            SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not initialized. " +
                    "Please use ValnevioConfigurationSdk.initialize(Application).");
            return defaultValue;
        }
        return SdkUtils.getBooleanSetting(key, defaultValue);
    }

    public static void setDebug(boolean enabled) {
        ConfigStore.setDebugMode(enabled);
    }

    static Context getContext() {
        return getInstance().appContext;
    }

    private boolean setupContext(Context context) {

        if (!loaded) {

            if (context == null) {
                SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not initialized. " +
                        "Empty context.");
                return false;
            }

            appContext = context;
            initialized = true;

            loaded = ConfigStore.getInstance().loadConfig();

            if(loaded && ConfigStore.getInstance().getLastUpdateTime() == 0) {
                NetworkMonitor.getInstance().startMonitoring(context, new NetworkChangeReceiver());
            }
        }

        return loaded;
    }

}
