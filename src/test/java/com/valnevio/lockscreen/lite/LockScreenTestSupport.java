package com.valnevio.lockscreen.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnevio.configuration.sdk.ConfigStore;
import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;
import com.valnevio.lockscreen.lite.ui.MainActivity;
import com.valnevio.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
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
import java.util.function.Predicate;

/** What the app's tests share: the stand-in server, the main looper's clock, the lock screen. */
public class LockScreenTestSupport {

    protected LockScreenTestSupport() {
    }

    /** The stand-in server for the test classes that extend this one (and for any that call it). */
    @BeforeClass
    public static void startServer() throws IOException {
        try {
            StandInServer.start();
        } catch (BindException e) {
            // Already serving, started in another Robolectric sandbox of this run.
        }
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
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

    /** The first text view under view whose text is text. */
    public static View find(View view, String text) {
        return first(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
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

    /** Usage access as the settings grant it: the op allowed and today's use of each package recorded. */
    public static void grantUsageAccess(Application app, String... packages) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        for (int i = 0; i < packages.length; i++) {
            for (int interval : new int[]{UsageStatsManager.INTERVAL_DAILY, UsageStatsManager.INTERVAL_WEEKLY}) {
                usage.addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packages[i])
                        .setTotalTimeInForeground(1_000_000L * (packages.length - i)).setFirstTimeStamp(now - 3_600_000L)
                        .setLastTimeStamp(now + 3_600_000L).setLastTimeUsed(now).build());
            }
        }
    }

    /** The events of the given type the trackers logged (as the Firebase stand-in logs them). */
    public static List<String> events(String type) {
        List<String> events = new ArrayList<>();
        for (String message : logged("FirebaseAnalytics")) {
            if (message.startsWith("event " + type + " ")) {
                events.add(message);
            }
        }
        return events;
    }

    /** The first view under view (itself included) that test accepts. */
    public static View first(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        List<String> events = events(name);
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }
}
