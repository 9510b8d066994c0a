/*
 * Drives the onboarding activity under Robolectric through its permission flow. Get Started sends
 * the user to this package's overlay-permission settings. Once the overlay is granted, an Enable
 * button offers usage access, and a usage grant or a skip finishes onboarding and starts
 * MainActivity. Each test begins from a freshly built activity with the overlay denied. Outcomes
 * are read from the activities started, the toast shown and the analytics events recorded. The
 * tests also cover a refused or withdrawn overlay grant, the disclaimer's links into the in-app
 * browser, and Remind Me Later.
 */
package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.firebaseEvent;
import static com.valnevio.lockscreen.lite.LockScreenTestSupport.grantUsageAccess;
import static com.valnevio.lockscreen.lite.LockScreenTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.helpers.AppStateKt;
import com.valnevio.lockscreen.lite.ui.MainActivity;
import com.valnevio.lockscreen.lite.ui.screens.onboarding.OnBoardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Job 9: onboarding asks for the overlay permission, then offers usage access. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends LockScreenTestSupport {

    /**
     * Set afresh by openOnboarding before each test; the second test calls it again to restart
     * onboarding partway through.
     */
    private Application app;
    private OnBoardingActivity onboarding;
    private View screen;

    @Before
    public void openOnboarding() {
        app = RuntimeEnvironment.getApplication();
        // Denied, so Get Started has to ask for the overlay; tests that need it granted set it
        // again after this runs.
        ShadowSettings.setCanDrawOverlays(false);
        onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        screen = onboarding.getWindow().getDecorView();
    }

    @Test
    public void getStartedAsksForTheOverlayThenEnableForUsageAccessAndOpensTheLockScreen() throws Exception {
        // Counter=1 with FirstTime=true: this is the first showing of the screen in the run.
        assertTrue(firebaseEvent("GetStartedScreenShown").contains("Counter=1, FirstTime=true"));
        getStarted();
        IntentForResult overlay = shadowOf(onboarding).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.intent.getDataString());
        assertTrue(firebaseEvent("GetStartedScreenClicked_GetStarted").contains("Counter=1"));

        // Granting before the idle lets the activity react on its next pass and move on to the
        // usage-access step with its Enable button.
        ShadowSettings.setCanDrawOverlays(true);
        idle(1);
        assertTrue(LockScreenTestSupport.texts(screen).contains(app.getString(R.string.enable)));
        screen.findViewById(R.id.enable).performClick();
        IntentForResult usage = shadowOf(onboarding).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());

        // Opening the usage settings alone does not finish onboarding; it keeps waiting until
        // access is actually granted.
        idle(2);
        assertFalse(onboarding.isFinishing());
        // Granting usage access, with one package's usage on record, is what lets onboarding go on
        // to the lock screen.
        grantUsageAccess(app, "com.example.news");
        idle(1);
        assertOpensTheLockScreen();
    }

    @Test
    public void skipOrAnEarlierUsagePromptGoesOnToTheLockScreen() throws Exception {
        // With the overlay already granted, Get Started moves straight to the usage prompt, where
        // Skip is tapped.
        ShadowSettings.setCanDrawOverlays(true);
        getStarted();
        screen.findViewById(R.id.skip).performClick();
        assertOpensTheLockScreen();

        // The usage prompt was shown now: the next grant goes straight on.
        openOnboarding();
        // Set again because openOnboarding reset the overlay to denied.
        ShadowSettings.setCanDrawOverlays(true);
        getStarted();
        assertOpensTheLockScreen();
    }

    @Test
    public void aRefusalKeepsAskingAndAGrantWithdrawnBeforeTheResultEndsWithTheToast() throws Exception {
        getStarted();
        IntentForResult overlay = shadowOf(onboarding).getNextStartedActivityForResult();
        // A refusal keeps the activity open with no toast, back on the Get Started screen, so the
        // user can try again.
        shadowOf(onboarding).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        idle(2);
        assertFalse(onboarding.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(LockScreenTestSupport.texts(screen).contains(app.getString(R.string.get_started)));

        // Granted when tapped again, then withdrawn before settings report back.
        ShadowSettings.setCanDrawOverlays(true);
        getStarted();
        // Revoked between the tap and the result, so the result handler finds the permission
        // missing even though the tap saw it granted.
        ShadowSettings.setCanDrawOverlays(false);
        // Cleared so the null check below proves the result started nothing.
        shadowOf(app).clearNextStartedActivities();
        // The first overlay request's intent is reused as the one being answered.
        shadowOf(onboarding).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(onboarding.isFinishing());
        assertEquals(app.getString(R.string.please_enable_overlay_to_continue), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theLinksOpenTheInAppBrowserAndRemindMeLaterCloses() throws Exception {
        assertEquals(app.getString(R.string.privacy_policy_url), openLink(R.string.privacy_policy));
        assertTrue(firebaseEvent("GetStartedScreenClicked_Privacy").contains("FirstTime=true"));
        // Back closes the in-app browser and restores the disclaimer, which the next openLink has
        // to find again.
        onboarding.onBackPressed();
        idle(1);
        assertEquals(app.getString(R.string.terms_of_service_url), openLink(R.string.terms_of_service));
        // Terms reports Counter=2 and Remind Me Later reports Counter=3 with FirstTime=false, so
        // the counter grows across this screen's successive clicks.
        assertTrue(firebaseEvent("GetStartedScreenClicked_TermsCondition").contains("Counter=2"));
        onboarding.onBackPressed();
        idle(1);

        screen.findViewById(R.id.remind_me_later).performClick();
        assertTrue(onboarding.isFinishing());
        assertTrue(firebaseEvent("GetStartedScreenClicked_RemindMeLater").contains("Counter=3, FirstTime=false"));
        // Remind Me Later only finishes; it starts neither the lock screen nor any other activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The label is found by its text, and its parent is clicked because the tap target is the view
     * around the text.
     */
    private void getStarted() {
        ((View) LockScreenTestSupport.find(screen, app.getString(R.string.get_started)).getParent()).performClick();
    }

    /** Taps the disclaimer's link with the given text; returns the URL the browser shows. */
    private String openLink(int text) throws InterruptedException {
        // The span covering the label's first character is clicked directly. If the label is
        // absent, indexOf gives -1, no span is found and the lookup fails.
        TextView disclaimer = screen.findViewById(R.id.disclaimer);
        Spanned spanned = (Spanned) disclaimer.getText();
        int start = spanned.toString().indexOf(app.getString(text));
        spanned.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(disclaimer);
        idle(1);
        // The browser replaces the disclaimer, so the disclaimer is gone from the window once the
        // link opens.
        assertNull(screen.findViewById(R.id.disclaimer));
        String shown = ((TextView) screen.findViewById(R.id.current_url)).getText().toString();
        // The URL bar's text must equal the web view's last loaded URL, so the value returned is
        // the page actually opened.
        assertEquals(shown, shadowOf((android.webkit.WebView) screen.findViewById(R.id.browser_web_view)).getLastLoadedUrl());
        return shown;
    }

    /**
     * Passes only if onboarding both finishes and starts MainActivity as the application's next
     * activity.
     */
    private void assertOpensTheLockScreen() {
        assertTrue(onboarding.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
