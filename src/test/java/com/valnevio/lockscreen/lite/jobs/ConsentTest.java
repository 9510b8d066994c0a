/*
 * Checks when the GDPR consent dialog shows from the lock screen, and that lock screens closed
 * before the ad SDK finishes starting get no dialog. Before each test the MoPub consent preference
 * says GDPR applies, the advertising SDK is reset and started again to read it, and the
 * usage-stats prompt is marked as just shown so none is due. Dialogs are counted from "consent
 * dialog shown" lines under the MoPub log tag, and the last showing time is kept in the default
 * preferences as gdpr_dialog_last_shown.
 */
package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valnevio.TestSingletons;
import com.mopub.common.MoPub;
import com.valnevio.advertising.sdk.AdvertisingSdk;
import com.valnevio.advertising.sdk.common.AdvertisingConfiguration;
import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.helpers.SearchConfigKt;
import com.valnevio.lockscreen.lite.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;

/** Job 12: with the ad SDK ready and a cycle passed, the consent form reloads and its dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends LockScreenTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** GDPR applies to this user, and the ad SDK starts afresh to read it; no usage prompt due. */
    @Before
    public void gdprApplies() throws Exception {
        // commit writes before it returns, so the SDK started just after reads the stored flag.
        app.getSharedPreferences("mopub_consent", Context.MODE_PRIVATE).edit().putBoolean("gdpr_applies", true).commit();
        TestSingletons.resetAdvertisingSdk();
        AdvertisingSdk.initialize(app);
        prefs.edit().putLong("usage_stats_last_shown", System.currentTimeMillis()).commit();
    }

    @Test
    public void consentDialogShowsAndItsTimeIsRecorded() throws Exception {
        openLockScreen(app);
        assertEquals(1, dialogsShown());
        // The 60 000 ms delta accepts any showing time within a minute of this check.
        assertEquals(System.currentTimeMillis(), prefs.getLong("gdpr_dialog_last_shown", 0), 60_000);
    }

    @Test
    public void consentDialogWaitsACycleAfterTheLastOne() throws Exception {
        long cycle = SearchConfigKt.getOnboardingCycleMillis();
        // One minute short of a full cycle ago: lastShown plus the cycle lands 60 000 ms in the
        // future, so no dialog is due and the stored time must stay as written.
        long lastShown = System.currentTimeMillis() - cycle + 60_000;
        prefs.edit().putLong("gdpr_dialog_last_shown", lastShown).commit();
        openLockScreen(app);
        assertEquals(0, dialogsShown());
        assertEquals(lastShown, prefs.getLong("gdpr_dialog_last_shown", 0));
    }

    /** Lock screens stopped and closed before MoPub's start answers leave it nothing to call back. */
    @Test
    public void aClosedLockScreenIsNotCalledOnceTheAdSdkIsReady() throws Exception {
        idle(1);
        TestSingletons.resetAdvertisingSdk();
        // With MoPub marked as initializing, the SDK start stays pending while the activity runs
        // its whole lifecycle.
        TestSingletons.set(MoPub.class, "initializing", true);
        AdvertisingSdk.initialize(app);
        ShadowSettings.setCanDrawOverlays(true);
        // Built without an intent and taken through pause, stop, restart, resume and finally
        // destroy, so any callback left for it would reach a destroyed screen.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().restart().resume().pause().stop().destroy();

        // MoPub's start answers now.
        TestSingletons.set(MoPub.class, "initializing", false);
        // initMoPub is private; invoking it by reflection plays the moment MoPub's start answers.
        Method initMoPub = AdvertisingConfiguration.class.getDeclaredMethod("initMoPub", Context.class);
        initMoPub.setAccessible(true);
        initMoPub.invoke(AdvertisingConfiguration.getInstance(), app);
        idle(1);
        // MoPub is now initialized, yet no dialog may have shown and AdvertisingSdk must still
        // report not ready.
        assertTrue(MoPub.isSdkInitialized());
        assertEquals(0, dialogsShown());
        assertFalse(AdvertisingSdk.isReady());
    }

    private static long dialogsShown() {
        // Counts log lines, not dialogs, so a dialog shown twice counts twice.
        return ShadowLog.getLogsForTag("MoPub").stream().filter(item -> item.msg.equals("consent dialog shown")).count();
    }
}
