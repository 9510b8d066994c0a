/*
 * Process-wide static state: init stores the application context, executors and keys once, then
 * starts the configuration SDK. Static getters hand these to code such as TilesRepository.create,
 * so init must run first or the getters return null. Data Saver status is read fresh from the
 * system on each call, and the debug switch is passed on to both the configuration SDK and Logger.
 */
package com.valnevio.state;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;
import com.valnevio.util.AppExecutors;
import com.valnevio.util.Logger;

public class AppState {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static volatile String userAgent;
    private static boolean dsEnabled;
    private static AppExecutors executors;
    private static volatile boolean initialized;
    private static boolean debugEnabled;
    private static String apiKey;
    private static String affiliateId;

    public static void init(Context context,
                            AppExecutors executors_,
                            String apiKey_,
                            String affiliateId_) {

        // Only the first call takes effect; later calls return at once and keep the first context,
        // executors and keys.
        if (initialized) {
            return;
        }

        initialized = true;
        // The application context is kept instead of the caller's, so the static field does not
        // hold on to an Activity.
        appContext = context.getApplicationContext();
        executors = executors_;
        apiKey = apiKey_;
        affiliateId = affiliateId_;

        ValnevioConfigurationSdk.initialize(context);
        ValnevioConfigurationSdk.fetchConfig(null);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * True while the system's Data Saver (Android 7.0 and later) restricts this app's data.
     */
    public static boolean getDsEnabled() {
        ConnectivityManager cm = appContext == null ? null
                : (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives false before init, when there is no context, and below API 24, where
        // getRestrictBackgroundStatus is unavailable.
        dsEnabled = cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        return dsEnabled;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setUserAgent(String value) {
        userAgent = value;
    }

    public static boolean getDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        ValnevioConfigurationSdk.setDebug(enabled);
        // Passing the DEBUG ordinal as the highest level lets all four Logger levels through while
        // debug is on.
        Logger.configure(enabled, Logger.LogLevel.DEBUG.ordinal());
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static AppExecutors getExecutors() {
        return executors;
    }
}
