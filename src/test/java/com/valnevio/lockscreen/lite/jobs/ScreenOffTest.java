/*
 * Sends the system screen-off broadcast to the application under Robolectric and checks what it
 * starts. Normally that is the lock screen, with the lock time recorded. While the overlay
 * permission is missing it is onboarding instead, at most once per configured cycle. The app's
 * package is listed for instrumentation, so its own classes load through Robolectric too. Time is
 * fixed through the support clock and SystemClock so recorded times can be compared exactly.
 */
package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.setConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.helpers.AppStateKt;
import com.valnevio.lockscreen.lite.ui.screens.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** Job 1: the screen going off records the lock time and opens the lock screen, or onboarding. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valnevio.lockscreen.lite")
public class ScreenOffTest extends LockScreenTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenOffRecordsTheLockTimeAndShowsTheLockScreen() throws Exception {
        // A fixed clock lets the recorded lock time be compared with the very same instant.
        LockScreenTestSupport.setClock("2026-03-03T18:05:00Z");
        String swipeUp = app.getString(R.string.swipe_up_to_unlock);
        assertTrue(LockScreenTestSupport.texts(LockScreenTestSupport.lockScreen(LockScreenTestSupport.openLockScreen(app))).contains(swipeUp));
        assertEquals(LockScreenTestSupport.utc("2026-03-03T18:05:00Z"), AppStateKt.getLastDeviceLockTime(app));
    }

    /** Onboarding records when it was shown; the screen going off opens it again a full cycle later. */
    @Test
    public void withoutTheOverlayPermissionOnboardingOpensAtMostOncePerCycle() throws Exception {
        // setConfig returns the value it replaced, and the finally block puts it back. The clock
        // steps below show a cycle of 2 taken as two days.
        String served = setConfig("onboardingCycle", "2");
        try {
            LockScreenTestSupport.setClock("2026-03-03T18:05:00Z");
            Intent onboarding = screenOff();
            assertEquals(OnBoardingActivity.class.getName(), onboarding.getComponent().getClassName());
            // screenOff only returns the intent; building the activity is what records when
            // onboarding was shown.
            Robolectric.buildActivity(OnBoardingActivity.class, onboarding).setup();
            long shown = AppStateKt.getLastLockScreenReminderTime(app);
            assertTrue(shown >= LockScreenTestSupport.utc("2026-03-03T18:05:00Z"));

            // One millisecond short of two days after the showing, nothing starts. At exactly two
            // days onboarding opens again, so the cycle's end is inclusive.
            SystemClock.setCurrentTimeMillis(shown + TimeUnit.DAYS.toMillis(2) - 1);
            assertNull(screenOff());
            SystemClock.setCurrentTimeMillis(shown + TimeUnit.DAYS.toMillis(2));
            assertEquals(OnBoardingActivity.class.getName(), screenOff().getComponent().getClassName());
            // The lock time is still recorded on this screen-off and equals the clock set just
            // before.
            assertEquals(shown + TimeUnit.DAYS.toMillis(2), AppStateKt.getLastDeviceLockTime(app));
        } finally {
            setConfig("onboardingCycle", served);
        }
    }

    /**
     * Clears earlier starts, broadcasts screen-off, and runs the main looper's queued work. It
     * returns the activity the broadcast started, or null if none.
     */
    private Intent screenOff() {
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
