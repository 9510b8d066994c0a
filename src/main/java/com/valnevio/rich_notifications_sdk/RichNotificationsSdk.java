package com.valnevio.rich_notifications_sdk;

import android.annotation.SuppressLint;
import android.content.Context;

import lib.logging.Logger;

import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;

/**
 * Process-wide singleton. getContext, getConfig and setConfig throw IllegalStateException until
 * initialize has run.
 */
public class RichNotificationsSdk {

    /**
     * Only the application context is stored, so the static reference does not hold an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile RichNotificationsSdk instance;
    private Context appContext;
    private boolean initialized = false;
    private SdkConfig config;

    private RichNotificationsSdk() {

    }

    /**
     * Double-checked locking. volatile makes the new instance visible to other threads.
     */
    private static RichNotificationsSdk getInstance() {
        if (instance == null) {
            synchronized (RichNotificationsSdk.class) {
                if (instance == null) {
                    instance = new RichNotificationsSdk();
                }
            }
        }
        return instance;
    }

    public static Context getContext() {
        checkInitialized();
        return getInstance().appContext;
    }

    private static void checkInitialized() {
        if (!getInstance().initialized) {
            throw new IllegalStateException("Nimbus Rich Notifications SDK is not initialized. Please use ValnevioRichNotificationsSDk.initialize(Application).");
        }
    }

    /**
     * Initializes the SDK.
     *
     * @param isDebug       When {@code true}, the test topic is used and a
     *                      {@link Logger.DebugLogger} is added.
     * @param context       Context whose application context is used by the SDK.
     * @param apiVersion    Api version of the backend services
     */
    public static void initialize(Context context, boolean isDebug, int apiVersion) {
        // isDebug also decides whether the debug logger is added.
        initialize(context, isDebug, isDebug, apiVersion);
    }

    /**
     * Initializes the SDK.
     *
     * @param isDebug       When {@code true}, the test topic is used.
     * @param addDebugLogger Flag to control whether to add a {@link Logger.DebugLogger}.
     * @param context       Context whose application context is used by the SDK.
     * @param apiVersion    Api version of the backend services
     */
    public static void initialize(Context context, boolean isDebug, boolean addDebugLogger, int apiVersion) {
        // isDebug picks the test topic, so debug and release installs get different pushes.
        String topic = isDebug ? "nimbus-test" : "nimbus";
        getInstance().initializeTopic(context, topic, addDebugLogger, apiVersion);
    }

    /**
     * @return Configuration object for SDK.
     * @is.public
     */
    public static SdkConfig getConfig() {
        checkInitialized();
        return getInstance().config;
    }

    /**
     * Updates the configuration object and stores the device token.
     *
     * @param config Configuration used for creating request parameters.
     * @is.public
     */
    public static void setConfig(SdkConfig config) {
        checkInitialized();
        getInstance().config = config;

        // With no stored device id, the token arrives asynchronously and is saved after this
        // method returns.
        String token = SdkPreferences.getDeviceId();
        if (Utils.isEmpty(token)) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                SdkPreferences.setToken(instanceIdResult.getToken());
            });
        } else {
            SdkPreferences.setToken(token);
        }
    }

    /** The FCM token, or null until one has arrived. */
    public static String getFcmToken() {
        return SdkPreferences.getDeviceId();
    }

    /** The app's last-seen date, which "lastSeen" push targets compare against. */
    public static void setLastSeenDate(Date lastSeen) {
        SdkPreferences.setLastSeen(lastSeen);
    }

    /**
     * Synchronized and guarded by initialized. Later calls are ignored, even with another topic or
     * API version.
     */
    private synchronized void initializeTopic(Context context, String topic, boolean addDebugLogger, int apiVersion) {
        if (!initialized) {
            if (context == null) {
                throw new IllegalStateException("Nimbus Rich Notifications SDK is not initialized. Empty context.");
            }

            ValnevioConfigurationSdk.initialize(context.getApplicationContext());

            this.appContext = context.getApplicationContext();
            // The flag is set before subscribing. A failed subscription is only logged and does
            // not undo initialization.
            this.initialized = true;

            // Prevents a second debug logger when the host app already registered one.
            if (addDebugLogger && !hasDebugLogger()) {
                Logger.addLogger(new Logger.DebugLogger());
            }

            Logger.info("Topic: %s", topic);
            FirebaseApp.initializeApp(context.getApplicationContext());
            FirebaseMessaging.getInstance()
                    .subscribeToTopic(topic)
                    .addOnCompleteListener(task -> Logger.info("onComplete: Firebase messaging subscription "
                            + (task.isSuccessful() ? "success" : "failed")));

            SdkPreferences.setPackageName(context.getPackageName());
            SdkPreferences.setApiVersion(apiVersion);
        }
    }

    private boolean hasDebugLogger() {
        boolean result = false;
        for (Logger.LogNode node : Logger.getLoggers()) {
            if (node instanceof Logger.DebugLogger) {
                result = true;
                break;
            }
        }
        return result;
    }
}
