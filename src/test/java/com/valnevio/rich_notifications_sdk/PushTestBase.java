/*
 * Gives each push test a fresh RichNotificationsSdk. Before each test it starts StandInServer,
 * clears recorded replies and log lines, and sets the locale to US. It then resets the SDK
 * singleton by reflection, initializes the SDK on the new Application with the replyUrl from
 * ValnevioConfigurationSdk, and idles the main looper. Subclasses build messages with deliver and
 * target, read posted notifications and their tap intents, and wait on awaitReply for what the
 * backend received.
 */
package com.valnevio.rich_notifications_sdk;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;
import com.valnevio.standin.ReplyHandler;
import com.valnevio.standin.StandInServer;

import lib.logging.Logger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the SDK as the app does: initialize, then setConfig with the reply URL from af.properties. */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {

    /**
     * Filled by the logger that the static block registers once per class load, and cleared before
     * each test; CopyOnWriteArrayList allows adds and reads from different threads.
     */
    static final List<String> LOG = new CopyOnWriteArrayList<>();

    static {
        Logger.addLogger(new Logger.LogNode() {
            @Override
            public void log(int priority, String message, Throwable throwable) {
                LOG.add(message);
            }
        });
    }

    Application app;

    @Before
    public void startSdk() throws Exception {
        StandInServer.start();
        ReplyHandler.REPLIES.clear();
        LOG.clear();
        // Locale.US gives the default language "en" that target() puts in its template.
        Locale.setDefault(Locale.US);
        // The SDK is a process-wide singleton; each test gets a new Application.
        Field instance = RichNotificationsSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // For a static field the first argument to set is ignored, so null is passed for it.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        RichNotificationsSdk.initialize(app, false, 3);
        RichNotificationsSdk.setConfig(new SdkConfig(ValnevioConfigurationSdk.getString("replyUrl")));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a data message to the service declared in the manifest. */
    static void deliver(String messageId, String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("nimbus").setMessageId(messageId);
        // keyValues alternate key and value; an odd count would throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        // setupService creates the service through its lifecycle, and the message is then handed
        // straight to onMessageReceived.
        Robolectric.setupService(FirebaseNotificationService.class).onMessageReceived(message.build());
    }

    List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static Intent tapIntent(Notification notification) {
        // The PendingIntent's shadow keeps the intent it wraps, which is what a tap on the
        // notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** A target every field of which fits this device, with the given fields replaced. */
    String target(String... overrides) throws Exception {
        // LinkedHashMap keeps insertion order; an override replaces a value in place, and an
        // unknown key is appended.
        Map<String, Object> target = new LinkedHashMap<>();
        target.put("affiliateId", "valnevio");
        target.put("clientId", "lockscreen-lite");
        target.put("appVersion", String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode));
        target.put("country", "US");
        target.put("language", "en");
        // deviceId is the token that the SDK itself reports.
        target.put("deviceId", RichNotificationsSdk.getFcmToken());
        target.put("androidVersion", "35");
        target.put("lastSeen", "2099-12-31");
        target.put("pushApiVersion", "3");
        target.put("applicationId", app.getPackageName());
        for (int i = 0; i < overrides.length; i += 2) {
            target.put(overrides[i], overrides[i + 1]);
        }
        // The whole target travels as one JSON string in the "target" data value.
        return new JSONObject(target).toString();
    }

    /** The first reply the stand-in backend recorded, waiting up to 5 s for it. */
    static Map<String, String> awaitReply() throws InterruptedException {
        // 250 checks at 20 ms give the 5 s limit; it polls with sleep instead of idling the
        // looper.
        for (int i = 0; i < 250 && ReplyHandler.REPLIES.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertFalse("no reply reached the stand-in", ReplyHandler.REPLIES.isEmpty());
        return ReplyHandler.REPLIES.get(0);
    }
}
