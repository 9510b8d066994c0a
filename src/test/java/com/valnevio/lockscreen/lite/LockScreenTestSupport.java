package com.valnevio.lockscreen.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnevio.configuration.sdk.ConfigStore;
import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;
import com.valnevio.lockscreen.lite.ui.MainActivity;
import com.valnevio.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** What the app's tests share: the stand-in server, the main looper's clock, the lock screen. */
public final class LockScreenTestSupport {

    private LockScreenTestSupport() {
    }

    public static void startServer() throws IOException {
        try {
            StandInServer.start();
        } catch (BindException e) {
            // Already serving, started in another Robolectric sandbox of this run.
        }
    }

    /** Runs the main looper for the given seconds of its clock while background work goes on. */
    public static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** With the overlay permission, the screen going off opens MainActivity; returns it set up. */
    public static MainActivity openLockScreen(Application app) throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /** The lock screen's overlay view (id root) that MainActivity added to the window manager. */
    public static View lockScreen(MainActivity main) {
        View lockScreen = null;
        for (View overlay : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
            lockScreen = overlay.getId() == R.id.root ? overlay : lockScreen;
        }
        return lockScreen;
    }

    /** The texts (or, when empty, the hints) of the shown text views. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            texts.add(text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first shown-or-not text view under view whose text is text. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The epoch millis of a UTC time ("2026-03-03T18:05:00Z"), with UTC made the default zone. */
    public static long utc(String time) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        return Instant.parse(time).toEpochMilli();
    }

    /**
     * Sets Robolectric's clock (forward only), which the app reads when its package is instrumented:
     * {@code @Config(instrumentedPackages = "com.valnevio.lockscreen.lite")}.
     */
    public static void setClock(String utcTime) {
        if (!SystemClock.setCurrentTimeMillis(utc(utcTime))) {
            throw new IllegalArgumentException("The clock only goes forward: " + utcTime);
        }
    }

    /**
     * After the app's config fetch from the stand-in (bounded wait), sets one value as if served;
     * returns the one it replaces. The SDK's values outlive the test: put the old one back after.
     */
    @SuppressWarnings("unchecked")
    public static String setConfig(String key, String value) throws Exception {
        for (int i = 0; i < 20 && ValnevioConfigurationSdk.getString("onboardingCycle") == null; i++) {
            idle(1);
        }
        Method store = ConfigStore.class.getDeclaredMethod("getInstance");
        store.setAccessible(true);
        Field params = ConfigStore.class.getDeclaredField("params");
        params.setAccessible(true);
        return ((Map<String, String>) params.get(store.invoke(null))).put(key, value);
    }

    /** The messages the given stand-in (log tag, e.g. FirebaseAnalytics, Crashlytics) logged. */
    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The Firebase stand-in's log line of the last event named name, or null. */
    public static String firebaseEvent(String name) {
        String event = null;
        for (String message : logged("FirebaseAnalytics")) {
            event = message.startsWith("event " + name + " ") ? message : event;
        }
        return event;
    }
}
