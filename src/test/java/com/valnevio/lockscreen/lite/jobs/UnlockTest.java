/*
 * Drives the lock screen MainActivity under Robolectric and checks what leaving it does. A swipe
 * on the swipe-up label's parent view records a last-seen date and finishes the activity. With the
 * keyguard shadowed as locked, the swipe also starts DismissSystemLockScreenActivity, which
 * finishes after one idle round. Leaving through Home only finishes the lock screen.
 * LockScreenTestSupport supplies the helpers that open the screen, find views by text and idle the
 * looper.
 */
package com.valnevio.lockscreen.lite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.helpers.AppStateKt;
import com.valnevio.lockscreen.lite.ui.DismissSystemLockScreenActivity;
import com.valnevio.lockscreen.lite.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: a swipe up or Home finishes the lock screen, dismissing the keyguard when it is locked. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest extends LockScreenTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSwipeUpRecordsTheUnlockAndDismissesTheLockedKeyguard() throws Exception {
        // Robolectric's keyguard reports unlocked by default, and it is marked locked before the
        // screen opens. The Home test leaves it unlocked and finds no activity started.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        MainActivity main = LockScreenTestSupport.openLockScreen(app);
        // The gesture is dispatched to the parent of the view showing the swipe-up label, not to
        // the label itself.
        View swipeUp = (View) LockScreenTestSupport.find(LockScreenTestSupport.lockScreen(main),
                app.getString(R.string.swipe_up_to_unlock)).getParent();
        // No date is stored before the gesture, so the non-null check below proves that the swipe
        // wrote it.
        assertNull(AppStateKt.getLastSeenDateString(app));

        // Down at y 400, then up at y 100 ten ms later: a 300 px move toward the top, since screen
        // y grows downward.
        swipeUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipeUp.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        assertNotNull(AppStateKt.getLastSeenDateString(app));
        assertTrue(main.isFinishing());
        Intent dismiss = shadowOf(app).getNextStartedActivity();
        assertEquals(DismissSystemLockScreenActivity.class.getName(), dismiss.getComponent().getClassName());
        // The dismissing activity is built from the recorded intent and set up to resumed, and it
        // finishes after LockScreenTestSupport.idle(1).
        Activity dismissing = Robolectric.buildActivity(DismissSystemLockScreenActivity.class, dismiss).setup().get();
        LockScreenTestSupport.idle(1);
        assertTrue(dismissing.isFinishing());
    }

    @Test
    public void homeFinishesTheLockScreenWithoutDismissingAnOpenKeyguard() throws Exception {
        MainActivity main = LockScreenTestSupport.openLockScreen(app);
        // callActivityOnUserLeaving delivers onUserLeaveHint, the callback the system sends when
        // Home is pressed.
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(main);
        assertTrue(main.isFinishing());
        // Null here means no activity was started, since the keyguard was left unlocked.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
