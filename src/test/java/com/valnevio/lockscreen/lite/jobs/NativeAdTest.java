package com.valnevio.lockscreen.lite.jobs;

import static com.valnevio.lockscreen.lite.LockScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.valnevio.TestSingletons;
import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.advertising.sdk.AdvertisingSdk;
import com.valnevio.advertising.sdk.common.AdEvent;
import com.valnevio.advertising.sdk.common.AdListener;
import com.valnevio.advertising.sdk.common.ValnevioBannerView;
import com.valnevio.lockscreen.lite.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Job 6: the home screen's native ad loads on attach, shows on load, a click unlocks; its events. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends LockScreenTestSupport {

    /** Other test classes in this JVM leave the ad SDK's singletons set: the app's start meets them fresh. */
    @Before
    public void adSdkAsInANewProcess() throws Exception {
        TestSingletons.resetAdvertisingSdk();
        AdvertisingSdk.initialize(RuntimeEnvironment.getApplication());
    }


    @Test
    public void adLoadsOnAttachShowsAndAClickUnlocks() throws Exception {
        MainActivity main = openLockScreen(RuntimeEnvironment.getApplication());
        View banner = first(lockScreen(main), v -> v instanceof ValnevioBannerView);
        assertTrue(banner.isShown());
        assertEquals(1, events("NativeAdRequested").size());
        assertEquals(1, events("NativeAdRendered").size());

        idleFor(1500);
        find(banner, "Ad").performClick();
        idle(1);
        assertTrue(events("NativeAdClicked").get(0).contains("AdUnits="));
        // Clicked 1.5 s after the ad showed, plus the little the lock screen's set-up moved the clock on.
        long toClick = Long.parseLong(events("NativeAdClicked").get(0).replaceAll(".*TimeToClick=(\\d+).*", "$1"));
        assertTrue(String.valueOf(toClick), toClick >= 1500 && toClick < 2000);
        assertTrue(events("DeviceUnlocked").get(0).contains("Method=adClick"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void anAdNotRenderedWithinThreeSecondsIsReportedOnce() throws Exception {
        MainActivity main = openLockScreen(RuntimeEnvironment.getApplication());
        ValnevioBannerView banner = (ValnevioBannerView) first(lockScreen(main), v -> v instanceof ValnevioBannerView);
        Field request = ValnevioBannerView.class.getDeclaredField("request");
        request.setAccessible(true);
        AdListener ads = ((ValnevioBannerView.BannerRequest) request.get(banner)).getListener();
        Bundle unit = new Bundle();
        unit.putString("ad_unit_id", "unit-1");

        ads.onAdEvent(AdEvent.AD_STARTED_LOADING, unit);
        idleFor(2999);
        assertEquals(0, events("NativeFailedToRender").size());
        idleFor(1);
        assertEquals(1, events("NativeFailedToRender").size());
        assertTrue(events("NativeFailedToRender").get(0).contains("AdUnits=unit-1"));
        // A failure after the timeout has already been reported is not reported again.
        ads.onAdEvent(AdEvent.AD_FAILED, unit);
        idleFor(3000);
        assertEquals(1, events("NativeFailedToRender").size());

        // Rendered in time: no failure.
        ads.onAdEvent(AdEvent.AD_STARTED_LOADING, unit);
        idleFor(2000);
        ads.onAdEvent(AdEvent.AD_LOADED, unit);
        idleFor(5000);
        assertEquals(1, events("NativeFailedToRender").size());

        // An early failure is reported at once, and the timeout does not report it again.
        ads.onAdEvent(AdEvent.AD_STARTED_LOADING, unit);
        ads.onAdEvent(AdEvent.AD_FAILED, unit);
        idleFor(0);
        assertEquals(2, events("NativeFailedToRender").size());
        idleFor(5000);
        assertEquals(2, events("NativeFailedToRender").size());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
