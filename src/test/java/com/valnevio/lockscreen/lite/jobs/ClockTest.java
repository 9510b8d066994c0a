/*
 * Checks the lock screen's time, AM/PM, date and greeting against chosen times. Instrumenting the
 * app package makes its time reads follow Robolectric's clock, which setClock moves forward only,
 * so the times set within a test rise. The first test opens the lock screen, then changes the
 * 12/24 setting and the time and relies on the minute tick to refresh; the other two call the time
 * helpers and HomeViewModel directly. utc makes UTC the default zone, so shown times equal the UTC
 * strings.
 */
package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.setClock;
import static com.valnevio.lockscreen.lite.LockScreenTestSupport.utc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.helpers.AppStateKt;
import com.valnevio.lockscreen.lite.ui.screens.home.HomeModel;
import com.valnevio.lockscreen.lite.ui.screens.home.HomeViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Job 2: time, AM/PM, date and greeting by the hour, refreshed on each minute tick. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valnevio.lockscreen.lite")
public class ClockTest extends LockScreenTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheTimeDateAndGreetingAndFollowsTheMinuteTick() throws Exception {
        // 18:05 UTC reads as 6:05 PM, and "Tue, Mar 03" follows from UTC being the default zone.
        setClock("2026-03-03T18:05:00Z");
        View lockScreen = LockScreenTestSupport.lockScreen(LockScreenTestSupport.openLockScreen(app));
        assertEquals(Arrays.asList("6:05", "PM", "Tue, Mar 03"), clock(lockScreen));
        assertTrue(LockScreenTestSupport.texts(lockScreen).contains(app.getString(R.string.good_evening)));

        // With the system setting at "24", the hour is padded, as in 08:30, and the AM/PM view is
        // left empty.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        setClock("2026-03-04T08:30:00Z");
        // The new time and the switched format are expected only after this tick broadcast and one
        // second of looper time.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        LockScreenTestSupport.idle(1);
        assertEquals(Arrays.asList("08:30", "", "Wed, Mar 04"), clock(lockScreen));
        assertTrue(LockScreenTestSupport.texts(lockScreen).contains(app.getString(R.string.good_morning)));
    }

    @Test
    public void twelveHourTimeShowsMidnightAndNoonAsTwelve() {
        // Midnight and noon are the edge hours: the 12-hour form shows both as 12, told apart only
        // by AM or PM; the 24-hour form gives 00:05 and 12:05 with an empty AM/PM, hence no space
        // before it in the second check.
        long midnight = utc("2026-03-03T00:05:00Z");
        long noon = utc("2026-03-03T12:05:00Z");
        assertEquals("12:05 AM / 12:05 PM", AppStateKt.formatTime(app, midnight) + " " + AppStateKt.getAmPm(app, midnight)
                + " / " + AppStateKt.formatTime(app, noon) + " " + AppStateKt.getAmPm(app, noon));
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("00:05 / 12:05", AppStateKt.formatTime(app, midnight) + AppStateKt.getAmPm(app, midnight)
                + " / " + AppStateKt.formatTime(app, noon) + AppStateKt.getAmPm(app, noon));
    }

    /** Noon and five o'clock keep the earlier greeting for their first minute only. */
    @Test
    public void greetingAndBackgroundTurnAtNoonAndFive() {
        // Each row holds a time, the expected greeting string and background drawable; 12:00 still
        // counts as morning and 17:00 as afternoon, the change coming one minute later.
        Object[][] cases = {
                {"2026-03-03T12:00:00Z", R.string.good_morning, R.drawable.bg_morning},
                {"2026-03-03T12:01:00Z", R.string.good_afternoon, R.drawable.bg_afternoon},
                {"2026-03-03T17:00:00Z", R.string.good_afternoon, R.drawable.bg_afternoon},
                {"2026-03-03T17:01:00Z", R.string.good_evening, R.drawable.bg_evening}};
        for (Object[] c : cases) {
            setClock((String) c[0]);
            // A fresh HomeViewModel per case reads the clock just set; the empty forever-observer
            // makes the LiveData active before getValue is read.
            LiveData<HomeModel> model = new HomeViewModel(app).getModelLiveData();
            model.observeForever(m -> { });
            assertEquals((String) c[0], Arrays.asList(c[1], c[2]),
                    Arrays.asList(model.getValue().getSalutationResource(), model.getValue().getBackgroundImageResource()));
        }
    }

    /**
     * Returns time, AM/PM and date in the order the expected lists use.
     */
    private static List<String> clock(View lockScreen) {
        return Arrays.asList(text(lockScreen, R.id.home_time), text(lockScreen, R.id.home_am_pm), text(lockScreen, R.id.home_date));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
