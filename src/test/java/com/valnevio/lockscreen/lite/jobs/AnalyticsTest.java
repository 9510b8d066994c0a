/*
 * Checks, under Robolectric, that the app's analytics send events and user properties to both
 * Amplitude and Firebase, and that log lines reach the crash reporter. The first test opens the
 * lock screen, unlocks it with a swipe, pushes Amplitude's queue and reads the uploaded events
 * that AmplitudeHandler.EVENTS collects, alongside the Firebase lines captured by ShadowLog. The
 * second test writes Timber lines at several levels and inspects what was logged under the
 * "Crashlytics" tag. Both tests read static collections shared by every test in the run.
 */
package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.firebaseEvent;
import static com.valnevio.lockscreen.lite.LockScreenTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.amplitude.api.Amplitude;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;
import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.helpers.AppStateKt;
import com.valnevio.lockscreen.lite.ui.MainActivity;
import com.valnevio.standin.AmplitudeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

/** Job 13: events and user properties reach Amplitude and Firebase; INFO+ logs reach Crashlytics. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends LockScreenTestSupport {

    @Test
    public void lockScreenAndSwipeUnlockReachBothTrackersAndUpdateUserProperties() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the static list first means amplitude() only finds events uploaded during this
        // test.
        AmplitudeHandler.EVENTS.clear();
        MainActivity main = LockScreenTestSupport.openLockScreen(app);
        LockScreenTestSupport.idle(1);
        View swipeUp = (View) LockScreenTestSupport.find(LockScreenTestSupport.lockScreen(main),
                app.getString(R.string.swipe_up_to_unlock)).getParent();
        // The down at y=400 and the up at y=100 ten milliseconds later make a 300-pixel upward
        // drag on the swipe area, which the next assertion expects to finish MainActivity.
        swipeUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipeUp.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(main.isFinishing());
        // Read after the unlock; the $identify payload's LastSeenDate and the Firebase user
        // property must both equal this value.
        String lastSeen = AppStateKt.getLastSeenDateString(app);

        // uploadEvents sends the queue now instead of waiting for a batch; the loop then polls up
        // to 100 times at 100 ms, about ten seconds, for the upload to finish.
        Amplitude.getInstance().uploadEvents();
        for (int i = 0; i < 100 && amplitude("DeviceUnlocked") == null; i++) {
            Thread.sleep(100);
        }
        assertTrue(amplitude("LockScreenShown").getAsJsonObject("event_properties").has("WiFi"));
        JsonObject unlocked = amplitude("DeviceUnlocked").getAsJsonObject("event_properties");
        assertEquals("swipe", unlocked.get("Method").getAsString());
        assertTrue(unlocked.get("TimeToUnlock").getAsLong() >= 0);
        // "$identify" is the event type Amplitude uses for user property changes, with the set
        // values under user_properties.$set.
        JsonObject set = amplitude("$identify").getAsJsonObject("user_properties").getAsJsonObject("$set");
        assertEquals(lastSeen, set.get("LastSeenDate").getAsString());
        assertEquals("valnevio", set.get("affiliateID").getAsString());
        assertTrue(set.has("FCMToken"));

        // The Firebase side reports connectivity as InternetConnection, while the Amplitude event
        // carries a WiFi property.
        assertTrue(firebaseEvent("LockScreenShown").contains("InternetConnection="));
        assertTrue(firebaseEvent("DeviceUnlocked").contains("Method=swipe"));
        // User properties show up in the Firebase log as "user property <name> = <value>" lines,
        // matched here exactly.
        assertTrue(logged("FirebaseAnalytics").contains("user property LastSeenDate = " + lastSeen));
        assertTrue(logged("FirebaseAnalytics").contains("user property clientID = lockscreen-lite"));
        // The FCM token is for Amplitude only.
        assertFalse(String.join("\n", logged("FirebaseAnalytics")).contains("FCMToken"));
    }

    @Test
    public void infoAndAboveGoToTheCrashReporterWithKeysAndTheAdIdAsUser() throws Exception {
        // Getting the application makes sure it is created before the Timber calls below.
        RuntimeEnvironment.getApplication();
        Timber.d("debug line");
        Timber.i("info line");
        // A throwable logged at debug level must stay out too; the loop further down allows only
        // the "failure" throwable under the Crashlytics tag.
        Timber.d(new IllegalStateException("debug failure"), "debug with throwable");
        Timber.e(new IllegalStateException("failure"), "error line");
        String adUser = "user id: " + AdvertisingIdClient.getAdvertisingIdInfo(null).getId();
        // Polls up to 50 looper seconds, since the ad id user line can arrive after the log lines.
        for (int i = 0; i < 50 && !logged("Crashlytics").contains(adUser); i++) {
            LockScreenTestSupport.idle(1);
        }

        String crashlytics = String.join("\n", logged("Crashlytics"));
        assertTrue(crashlytics.contains("info line"));
        assertTrue(crashlytics.contains("error line"));
        // "debug" covers both debug calls, the plain message and the one with a throwable.
        assertFalse(crashlytics.contains("debug"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            assertTrue(item.throwable == null || item.throwable.getMessage().equals("failure"));
        }
        // The error with a throwable is expected to add a separate "non-fatal" entry besides its
        // message.
        assertTrue(logged("Crashlytics").contains("non-fatal"));
        assertTrue(crashlytics.contains("key clientId = lockscreen-lite"));
        assertTrue(crashlytics.contains("key affiliateId = valnevio"));
        assertTrue(crashlytics.contains(adUser));
    }

    /** The last uploaded Amplitude event of the given type, or null. */
    private static JsonObject amplitude(String type) {
        // Scans every event and keeps the last match, so a repeated type yields its latest upload;
        // null means none yet, which the polling loop above relies on.
        JsonObject found = null;
        for (JsonObject event : AmplitudeHandler.EVENTS) {
            found = type.equals(event.get("event_type").getAsString()) ? event : found;
        }
        return found;
    }
}
