/*
 * Checks the lock screen's search bar under Robolectric. A search action with a term loads the
 * in-app browser on a URL built from the configured domain. A blank or whitespace-only term shows
 * a message that a tap or a short wait dismisses. The URL builder is also called directly to check
 * scheme repair, form encoding, and the brand parameter that depends on an affiliate id. Config
 * values are swapped with setConfig and restored in finally blocks so later tests see the served
 * ones.
 */
package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.setConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.helpers.SearchConfigKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: a term opens the in-app browser on the configured search; a blank one shows a message. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends LockScreenTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTermOpensTheBrowserOnTheConfiguredSearch() throws Exception {
        // The replaced value is kept for the finally block to restore.
        String served = setConfig("domain", "http://find.example");
        try {
            View lockScreen = LockScreenTestSupport.lockScreen(LockScreenTestSupport.openLockScreen(app));
            search(lockScreen, "red shoes & socks");
            LockScreenTestSupport.idle(1);
            // The http domain comes out as https. The space encodes as + and the ampersand as %26,
            // so the term cannot split the query.
            assertTrue(LockScreenTestSupport.texts(lockScreen)
                    .contains("https://find.example/search?search_term=red+shoes+%26+socks&hdr=1&brand=valnevio"));
        } finally {
            setConfig("domain", served);
        }
    }

    @Test
    public void aBlankTermShowsTheMessageForTwoSecondsOrUntilTapped() throws Exception {
        View lockScreen = LockScreenTestSupport.lockScreen(LockScreenTestSupport.openLockScreen(app));
        String message = app.getString(R.string.empty_search_term);
        search(lockScreen, "");
        assertTrue(LockScreenTestSupport.texts(lockScreen).contains(message));
        ((View) LockScreenTestSupport.find(lockScreen, message).getParent()).performClick();
        LockScreenTestSupport.idle(1);
        assertFalse(LockScreenTestSupport.texts(lockScreen).contains(message));

        // Whitespace counts as blank, so two spaces show the message too.
        search(lockScreen, "  ");
        LockScreenTestSupport.idle(1);
        assertTrue(LockScreenTestSupport.texts(lockScreen).contains(message));
        // With no tap, this second idle lets the message lapse on its own.
        LockScreenTestSupport.idle(2);
        assertFalse(LockScreenTestSupport.texts(lockScreen).contains(message));
    }

    /** The domain loses any scheme (a doubled one too) for https; the term is form-encoded; brand only with an affiliate id. */
    @Test
    public void theSearchUrlFixesTheSchemeAndEncodesTheTerm() throws Exception {
        String served = setConfig("domain", "https://https://find.example");
        try {
            // ü becomes its UTF-8 bytes %C3%BC, and /, ? and + are escaped so they stay inside the
            // term.
            assertEquals("https://find.example/search?search_term=%C3%BC%2F%3F%2B+1&hdr=1&brand=valnevio",
                    SearchConfigKt.buildSearchUrl("ü/?+ 1"));
            setConfig("domain", "find.example");
            // With no affiliate id, the brand parameter is left off entirely.
            setConfig("affiliateId", null);
            assertEquals("https://find.example/search?search_term=a&hdr=1", SearchConfigKt.buildSearchUrl("a"));
        } finally {
            // Restored to the value the brand in the first assertion relies on, since the value
            // setConfig returned here was not kept.
            setConfig("affiliateId", "valnevio");
            setConfig("domain", served);
        }
    }

    /**
     * Sets the text and fires the search IME action as a keyboard would. The main looper is then
     * run so the search is handled before the method returns.
     */
    private static void search(View lockScreen, String term) {
        EditText searchBar = lockScreen.findViewById(R.id.main_search_bar);
        searchBar.setText(term);
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
