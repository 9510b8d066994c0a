/*
 * Checks the lock screen's tile list under Robolectric after usage access is granted for four
 * packages, one of them made launchable. The adapter is polled until tiles arrive. Their order
 * must be most-used apps, then recommended tiles with a badge, then four ad tiles. Taps are then
 * followed: an installed app's tile starts that app, a recommended tile loads its click URL in the
 * in-app browser, and a tap on a row left from before the tiles were replaced starts nothing. Only
 * the two tiles that opened something record ClickedOnTile events.
 */
package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.application.TileModel;
import com.valnevio.lockscreen.lite.ui.MainActivity;
import com.valnevio.lockscreen.lite.ui.screens.home.tiles.TileAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 4: most-used, recommended (badge) and ad tiles in that order; a tap opens the app or the URL. */
@RunWith(RobolectricTestRunner.class)
public class TilesTest extends LockScreenTestSupport {

    @Test
    public void mostUsedThenRecommendedThenAdTilesAndATapOpensTheAppOrTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Usage is recorded for four packages; only chess also gets a launcher activity below, so
        // only its tile can start an app.
        grantUsageAccess(app, "com.example.mail", "com.example.chess", "com.example.photos", "com.example.deals");
        ComponentName chess = new ComponentName("com.example.chess", "com.example.chess.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(chess);
        // A launch intent resolves against a filter with ACTION_MAIN and CATEGORY_LAUNCHER.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(chess, launcher);

        MainActivity main = openLockScreen(app);
        RecyclerView tiles = lockScreen(main).findViewById(R.id.home_tiles);
        // Polls, for at most twenty idles, until there are eleven or more tiles: three most used,
        // at least four recommended and four ads.
        for (int i = 0; i < 20 && tiles.getAdapter().getItemCount() < 11; i++) {
            idle(1);
        }
        // Extra idles let late updates settle before the list is read.
        idle(2);
        List<String> shown = new ArrayList<>();
        for (TileModel tile : ((TileAdapter) tiles.getAdapter()).getTiles()) {
            // A trailing * marks a recommended tile, so the badge shows in the names compared
            // below.
            shown.add(tile.getName() + (tile.isRecommended() ? "*" : ""));
        }
        // Most used (promoted apps left out), up to five recommended (badge *), the four ad tiles served.
        assertEquals(Arrays.asList("Chess Club", "Photo Album", "Mail Box"), shown.subList(0, 3));
        // Whatever lies between the three most-used tiles and the last four is the recommended
        // run.
        List<String> recommended = shown.subList(3, shown.size() - 4);
        assertTrue(shown.toString(), recommended.size() >= 4 && recommended.size() <= 5
                && recommended.contains("Quick Notes*") && recommended.stream().allMatch(t -> t.endsWith("*")));
        assertEquals(Arrays.asList("Daily News", "Game Night", "Shop Deals", "Travel Ideas"), shown.subList(shown.size() - 4, shown.size()));
        // Position 0 is most used and has no badge; position 3, the first recommended tile, shows
        // one.
        assertEquals(View.INVISIBLE, badge(tiles, 0).getVisibility());
        assertEquals(View.VISIBLE, badge(tiles, 3).getVisibility());

        shadowOf(app).clearNextStartedActivities();
        // Chess, the most-used tile, is the one with a launcher activity, so its tap starts that
        // package.
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("com.example.chess", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // A tap right after the tiles are replaced, before the next layout pass, opens nothing.
        View stale = tiles.getChildAt(0);
        ((TileAdapter) tiles.getAdapter()).updateTiles(new ArrayList<>(((TileAdapter) tiles.getAdapter()).getTiles()));
        stale.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        int notes = shown.indexOf("Quick Notes*");
        // Scrolled and laid out first, because findViewHolderForAdapterPosition finds only rows
        // that have been laid out.
        tiles.scrollToPosition(notes);
        idle(1);
        tiles.findViewHolderForAdapterPosition(notes).itemView.performClick();
        idle(1);
        WebView browser = lockScreen(main).findViewById(R.id.browser_web_view);
        // A recommended tile opens its click URL in the lock screen's web view instead of starting
        // an app.
        assertEquals("http://127.0.0.1:18080/click/com.example.notes?src=offers", shadowOf(browser).getLastLoadedUrl());
        List<String> clicks = events("ClickedOnTile");
        // Two events: chess and notes record one each, and the stale tap records none.
        assertEquals(2, clicks.size());
        assertTrue(clicks.get(0).contains("TileTitle=Chess Club") && clicks.get(1).contains("TileTitle=Quick Notes"));
    }

    /**
     * The badge is the third child of the row's first child. This follows the tile layout's
     * nesting, so a change to that layout breaks the lookup.
     */
    private static View badge(RecyclerView tiles, int position) {
        return ((ViewGroup) ((ViewGroup) tiles.findViewHolderForAdapterPosition(position).itemView).getChildAt(0)).getChildAt(2);
    }
}
