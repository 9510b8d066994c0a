/*
 * Checks the usage-access prompt on the lock screen. Whether it shows depends on whether usage
 * access has been granted through grantUsageAccess, and on the "usage_stats_last_shown"
 * preference, which showing the prompt sets to the current time. Yes finishes the lock screen and
 * starts UsageStatsPermissionActivity. That activity opens the usage-access settings, and once
 * access is granted it starts MainActivity again and finishes. No finishes the lock screen and,
 * with the keyguard locked, starts DismissSystemLockScreenActivity.
 */
package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.helpers.SearchConfigKt;
import com.valnevio.lockscreen.lite.ui.DismissSystemLockScreenActivity;
import com.valnevio.lockscreen.lite.ui.MainActivity;
import com.valnevio.lockscreen.lite.ui.UsageStatsPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the usage-access dialog when stats exist without access and a cycle has passed. */
@RunWith(RobolectricTestRunner.class)
public class UsageAccessDialogTest extends LockScreenTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences, which hold the last prompt time as epoch milliseconds.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void yesUnlocksThroughThePermissionActivityToTheSettingsAndBack() throws Exception {
        MainActivity main = openLockScreen(app);
        View lockScreen = lockScreen(main);
        // Nothing is stored yet, so getLong would give 0: a last prompt at the epoch, more than a
        // cycle ago.
        assertTrue(texts(lockScreen).contains(app.getString(R.string.usage_access)));
        // Showing the prompt stamps the time, and the 60 000 ms delta allows up to a minute
        // between the stamp and this check.
        assertEquals(System.currentTimeMillis(), prefs.getLong("usage_stats_last_shown", 0), 60_000);

        // Drops the starts recorded while opening, so the next getNextStartedActivity returns the
        // one that Yes causes.
        shadowOf(app).clearNextStartedActivities();
        find(lockScreen, app.getString(R.string.yes)).performClick();
        idle(1);
        assertTrue(main.isFinishing());
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(UsageStatsPermissionActivity.class.getName(), permission.getComponent().getClassName());
        // Building and setting up the permission activity is what starts the settings intent
        // checked on the next line.
        Activity asking = Robolectric.buildActivity(UsageStatsPermissionActivity.class, permission).setup().get();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Access is granted while the permission activity is alive, and after an idle round it
        // starts MainActivity and finishes.
        grantUsageAccess(app, "com.example.mail");
        idle(1);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(asking.isFinishing());
    }

    @Test
    public void noUnlocksAndDismissesTheLockedKeyguard() throws Exception {
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        MainActivity main = openLockScreen(app);
        find(lockScreen(main), app.getString(R.string.no)).performClick();
        idle(1);
        assertTrue(main.isFinishing());
        Intent dismiss = shadowOf(app).getNextStartedActivity();
        assertEquals(DismissSystemLockScreenActivity.class.getName(), dismiss.getComponent().getClassName());
    }

    @Test
    public void shownOnlyWithoutAccessAndMoreThanACycleAfterTheLastPrompt() throws Exception {
        // With a cycle C, a prompt C − 60 000 ms ago keeps the dialog hidden, while one C + 60 000
        // ms ago shows it.
        long cycle = SearchConfigKt.getOnboardingCycleMillis();
        assertFalse(dialogShownWithLastPromptAgo(cycle - 60_000));
        assertTrue(dialogShownWithLastPromptAgo(cycle + 60_000));
        // Once access is granted, the elapsed time no longer brings the prompt back.
        grantUsageAccess(app, "com.example.mail");
        assertFalse(dialogShownWithLastPromptAgo(cycle + 60_000));
    }

    /**
     * Writes the prompt time with commit, which is synchronous, before opening a new lock screen.
     * It then reports whether the prompt text is among the screen's texts.
     */
    private boolean dialogShownWithLastPromptAgo(long millis) throws Exception {
        prefs.edit().putLong("usage_stats_last_shown", System.currentTimeMillis() - millis).commit();
        return texts(lockScreen(openLockScreen(app))).contains(app.getString(R.string.usage_access));
    }
}
