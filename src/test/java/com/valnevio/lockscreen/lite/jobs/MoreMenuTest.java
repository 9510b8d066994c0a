/*
 * Checks, under Robolectric, that the lock screen's overflow button opens a one-item menu whose
 * item starts the usage-access settings screen and then closes the menu. The test first stamps the
 * usage-prompt time so the prompt stays off the home screen. It then finds the button by its
 * drawable, taps it, and follows the click to the next activity the application starts.
 */
package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the ⋮ menu (usage stats exist) has one item, which opens the usage-access settings. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest extends LockScreenTestSupport {

    @Test
    public void moreMenuItemOpensTheUsageAccessSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The usage-access prompt was just shown, so it does not cover the home screen now.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("usage_stats_last_shown", System.currentTimeMillis()).commit();
        View lockScreen = lockScreen(openLockScreen(app));
        // The button has no text to search by, so it is matched by the resource its drawable was
        // created from.
        View more = first(lockScreen, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_more_vert_white_24dp);
        assertTrue(more.isShown());

        more.performClick();
        idle(1);
        View item = find(lockScreen, app.getString(R.string.personalized_tile_settings));
        assertTrue(item.isShown());
        // Cleared so the assertion below sees only the activity the menu item starts, not any
        // started while the lock screen opened.
        shadowOf(app).clearNextStartedActivities();
        item.performClick();
        idle(1);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The menu closes once its item is tapped, so the item can no longer be found.
        assertNull(find(lockScreen, app.getString(R.string.personalized_tile_settings)));
    }
}
