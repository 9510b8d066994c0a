/*
 * Drives the lock screen's in-app browser from a search to closing it. The test submits a search,
 * then works through Robolectric's WebView shadow: it checks the loaded URL, plays a link and a
 * two-page history so back becomes enabled, clicks back, forward and refresh and counts the
 * shadow's calls, opens the page outside the app with the globe button and checks the
 * DeviceUnlocked event, and finally closes the browser. The bar buttons are taken by child
 * position under the web view's parent, so the test depends on that layout order.
 */
package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.firebaseEvent;
import static com.valnevio.lockscreen.lite.LockScreenTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.helpers.SearchConfigKt;
import com.valnevio.lockscreen.lite.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Job 10: the in-app browser's bar (close, back, forward, refresh, globe) on the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends LockScreenTestSupport {

    @Test
    public void navigatesRefreshesOpensThePageOutsideAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = LockScreenTestSupport.openLockScreen(app);
        View lockScreen = LockScreenTestSupport.lockScreen(main);
        EditText search = lockScreen.findViewById(R.id.main_search_bar);
        // Recorded before the search, because the DeviceUnlocked event later has to report this as
        // AdShown.
        boolean adShown = LockScreenTestSupport.texts(lockScreen).contains("Ad");
        search.setText("weather");
        // Acts like the keyboard's search key; the expected URL comes from the app's own
        // buildSearchUrl, so the test follows whatever that builds for "weather".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(1);

        WebView web = lockScreen.findViewById(R.id.browser_web_view);
        ShadowWebView shadow = shadowOf(web);
        TextView url = lockScreen.findViewById(R.id.current_url);
        String searchUrl = SearchConfigKt.buildSearchUrl("weather");
        assertEquals(searchUrl, shadow.getLastLoadedUrl());
        assertEquals(searchUrl, url.getText().toString());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The web view's parent holds the header at index 0, whose first child is close, and the
        // button bar at index 2; back, forward, refresh and globe are the bar's first four
        // children.
        ViewGroup bar = (ViewGroup) ((ViewGroup) web.getParent()).getChildAt(2);
        View back = bar.getChildAt(0), forward = bar.getChildAt(1), refresh = bar.getChildAt(2), globe = bar.getChildAt(3);
        // With only the search page loaded there is nothing to go back to.
        assertFalse(back.isEnabled());

        // A link stays in the browser and, once loaded, enables back.
        shadow.performSuccessfulPageLoadClientCallbacks();
        // Returning true means the client handled the link itself, keeping it in this browser, and
        // the URL bar already shows the new address.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/forecast"));
        assertEquals("https://example.org/forecast", url.getText().toString());
        // Robolectric's WebView keeps no history by itself: the two pages the engine would hold.
        shadow.pushEntryToHistory(searchUrl);
        shadow.pushEntryToHistory("https://example.org/forecast");
        // Back is expected to turn enabled only after the main looper has run following the
        // history change.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isEnabled());
        back.performClick();
        forward.performClick();
        refresh.performClick();
        // Counts of 1 show each button called the WebView once; the shadow records the calls
        // without navigating.
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(1, shadow.getReloadInvocations());

        // Cleared so getNextStartedActivity returns the globe's intent and not one left over from
        // opening the lock screen.
        shadowOf(app).clearNextStartedActivities();
        globe.performClick();
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // The VIEW intent carries the web view's current URL, and leaving this way counts as an
        // unlock with Method=browser.
        assertEquals(web.getUrl(), outside.getDataString());
        String unlocked = firebaseEvent("DeviceUnlocked");
        assertTrue(unlocked.contains("Method=browser"));
        assertTrue(unlocked.contains("AdShown=" + adShown));
        assertTrue(unlocked.contains("TimeToUnlock="));

        // Close pops the browser back to the home screen.
        ((ViewGroup) ((ViewGroup) web.getParent()).getChildAt(0)).getChildAt(0).performClick();
        // After close, the browser view is gone, the home time view is back, and the WebView was
        // destroyed rather than only detached.
        idle(1);
        assertNull(lockScreen.findViewById(R.id.browser_web_view));
        assertNotNull(lockScreen.findViewById(R.id.home_time));
        assertTrue(shadow.wasDestroyCalled());
    }
}
