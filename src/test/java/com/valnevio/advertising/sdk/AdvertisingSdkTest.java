/*
 * Robolectric tests that start the ad SDK from cleared singletons, sometimes with an ads
 * configuration stored the way the configuration SDK keeps it. Each test then loads a banner for
 * the "native" placement. Its listener records every event as one line of text and shows the
 * banner on AD_LOADED. The tests compare the recorded lines and the banner's child view to tell
 * which network and unit id served the ad or failed. initialize must run before load. The main
 * looper is idled so that posted callbacks have run before the checks.
 */
package com.valnevio.advertising.sdk;

import static com.valnevio.TestSingletons.resetConfigurationSdk;
import static com.valnevio.TestSingletons.resetAdvertisingSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.ViewBinder;
import com.valnevio.advertising.sdk.common.AdEvent;
import com.valnevio.advertising.sdk.common.ValnevioBannerView;
import com.valnevio.advertising.sdk.view.BannerContainer;
import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;
import com.valnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The advertising SDK's jobs through AdvertisingSdk.initialize and a banner used as HomeScreen uses it. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingSdkTest {
    /**
     * Placement ids that go into config() and appear in the expected events; the tests only
     * compare them as text.
     */
    private static final String NATIVE = "0123456789abcdef0123456789abcdef";
    private static final String MREC = "fedcba9876543210fedcba9876543210";
    private static final String ADMOB = "ca-app-pub-0000000000000000/1111111111";
    /**
     * Expected in place of NATIVE once debug mode is on.
     */
    private static final String MOPUB_TEST = "11a17b188668469fb0412708c3d16813";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private ValnevioBannerView banner;

    private static String config(String mopubNative, String mopubBanner, String admob) {
        // The values are spliced in unescaped. For example, config("a","b","c") gives
        // [{"name":"MoPub","nativeRectangleBannerPlc":"a","mediumRectangleBannerPlc":"b"},{"name":"AdMob","defaultBannerPlc":"c"}],
        // so the arguments must not contain quotes.
        return "[{\"name\":\"MoPub\",\"nativeRectangleBannerPlc\":\"" + mopubNative
                + "\",\"mediumRectangleBannerPlc\":\"" + mopubBanner + "\"},"
                + "{\"name\":\"AdMob\",\"defaultBannerPlc\":\"" + admob + "\"}]";
    }

    /** A fresh process: the SDK singletons are cleared; adsConfiguration, if given, is stored config. */
    private void initialize(String adsConfiguration, boolean viewBinder) throws Exception {
        // Both resets run before the preferences are written, so the next initialize reads this
        // test's stored state.
        resetAdvertisingSdk();
        resetConfigurationSdk();
        ValnevioConfigurationSdk.setDebug(false);
        if (adsConfiguration != null) {
            // Stored as by an earlier fetch, and fresh, so no fetch replaces it during the test.
            app.getSharedPreferences("valnevio_config_sdk", Context.MODE_PRIVATE).edit()
                    .putStringSet("parameters", Collections.singleton("adsConfiguration=" + adsConfiguration))
                    .putLong("pref_last_update_time", System.currentTimeMillis())
                    .putInt("pref_last_version_code", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode)
                    .commit();
        }

        assertTrue(AdvertisingSdk.initialize(app));
        AdvertisingSdk.setDebugEnabled(false);
        AdvertisingSdk.setConsentEnabled(false);
        // The view binder decides the path. With a binder, events show is_native true and the
        // NATIVE unit; without one, MoPub's medium rectangle unit loads.
        AdvertisingSdk.setViewBinder(viewBinder ? new ViewBinder.Builder(0).build() : null);
    }

    /** As HomeScreen: loadNativeAd on attach, show() on AD_LOADED. */
    private void load() {
        banner = new ValnevioBannerView(app);
        banner.setPlacement("native");
        banner.setAdListener((event, extras) -> {
            events.add(describe(event, extras));
            if (event == AdEvent.AD_LOADED) banner.show();
        });
        banner.load();
        // Runs the tasks that load posted to the main looper, so the event list is complete when
        // load returns.
        idle();
    }

    private static String describe(AdEvent event, Bundle extras) {
        // The fields are event, ad_type, network_name, is_native and ad_unit_id, plus error_code
        // only when present, as in "AD_FAILED banner MoPub true retired-unit 1". A missing string
        // prints as "null".
        return event + " " + extras.getString("ad_type") + " " + extras.getString("network_name") + " "
                + extras.getBoolean("is_native") + " " + extras.getString("ad_unit_id")
                + (extras.containsKey("error_code") ? " " + extras.getString("error_code") : "");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ad(ViewGroup adView) {
        // Expects the served view's first child to be a TextView reading "Ad"; any other first
        // child fails with a ClassCastException.
        assertEquals("Ad", ((TextView) adView.getChildAt(0)).getText().toString());
    }

    @Test
    public void nativeBannerLoadsMoPubNativeAdAndShowsIt() throws Exception {
        initialize(config(NATIVE, MREC, ADMOB), true);
        load();

        // Exactly two events are expected, a start and a load, with no failure in between.
        assertEquals(Arrays.asList("AD_STARTED_LOADING banner MoPub true " + NATIVE,
                "AD_LOADED banner MoPub true " + NATIVE), events);
        assertEquals(1, banner.getChildCount());
        // The banner is expected to hold exactly one child, a BannerContainer wrapping the native
        // ad.
        ad((BannerContainer) banner.getChildAt(0));
    }

    @Test
    public void adsConfigurationArrivesWithTheFetchedConfiguration() throws Exception {
        // Nothing is stored here, so the ads configuration has to come from the configuration
        // fetched from the server.
        StandInServer.start();
        initialize(null, false);
        // Polls for up to 400 × 25 ms = 10 s, idling the main looper on each pass, until MoPub
        // reports that it is initialized.
        for (int i = 0; i < 400 && !MoPub.isSdkInitialized(); i++) {
            idle();
            Thread.sleep(25);
        }
        load();

        String unit = "0f1e2d3c4b5a69788796a5b4c3d2e1f0"; // defaultBannerPlc in stubs/data/config
        // is_native is false because initialize passed no view binder.
        assertEquals(Arrays.asList("AD_STARTED_LOADING banner MoPub false " + unit,
                "AD_LOADED banner MoPub false " + unit), events);
    }

    @Test
    public void aMalformedConfigurationIsNotTaken() throws Exception {
        // The stored value is JSON with its closing brackets missing; the test expects no event at
        // all, not even AD_FAILED.
        initialize("{\"name\":\"MoPub\"", false);
        load();

        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void withoutViewBinderTheNetworksBannerLoads() throws Exception {
        initialize(config(NATIVE, MREC, ADMOB), false);
        load();

        assertEquals(Arrays.asList("AD_STARTED_LOADING banner MoPub false " + MREC,
                "AD_LOADED banner MoPub false " + MREC), events);
        // Without a binder, the served view is a MoPubView.
        ad((MoPubView) banner.getChildAt(0));
    }

    @Test
    public void failedNetworkReportsAndTheNextOneLoads() throws Exception {
        // The native unit is named "retired-unit", which the test expects to fail.
        initialize(config("retired-unit", MREC, ADMOB), true);
        load();

        // After MoPub fails with code 1, AdMob is expected to load, with no AD_STARTED_LOADING
        // event of its own in the list.
        assertEquals(Arrays.asList("AD_STARTED_LOADING banner MoPub true retired-unit",
                "AD_FAILED banner MoPub true retired-unit 1",
                "AD_LOADED banner AdMob false " + ADMOB), events);
        assertEquals(1, banner.getChildCount());
        ad((AdView) banner.getChildAt(0));
    }

    @Test
    public void withNoNetworkLeftTheBannerFails() throws Exception {
        // MoPub has no banner id for the native size: AD_FAILED without a unit id.
        initialize(config(NATIVE, "", "ca-app-pub-retired"), false);
        load();

        // MoPub fails before loading, with no unit id, and AdMob then fails with code 3.
        // Afterwards the banner has no network name and no child.
        assertEquals(Arrays.asList("AD_FAILED banner MoPub false null",
                "AD_FAILED banner AdMob false ca-app-pub-retired 3"), events);
        assertNull(banner.getNetworkName());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void debugModePicksTestUnitIds() throws Exception {
        initialize(config(NATIVE, MREC, ADMOB), true);
        // Enabled after initialize, and the expected events show it still applies to the next
        // load.
        AdvertisingSdk.setDebugEnabled(true);
        load();

        assertEquals(Arrays.asList("AD_STARTED_LOADING banner MoPub true " + MOPUB_TEST,
                "AD_LOADED banner MoPub true " + MOPUB_TEST), events);
    }

    @Test
    public void consentFollowsTheLocalGdprState() throws Exception {
        // Written before initialize, so MoPub's consent state starts with GDPR applying.
        app.getSharedPreferences("mopub_consent", Context.MODE_PRIVATE).edit().putBoolean("gdpr_applies", true).commit();
        initialize(config(NATIVE, MREC, ADMOB), false);
        List<Boolean> states = new ArrayList<>();
        AdvertisingSdk.addStateListener(states::add);
        // Adding the listener does not call it at once; the state arrives only after the main
        // looper is idled.
        assertEquals(Collections.emptyList(), states);
        idle();

        assertEquals(Collections.singletonList(true), states);
        // The SDK is expected to stay not ready until reload is called, even though the consent
        // state has arrived.
        assertFalse(AdvertisingSdk.isReady());
        AdvertisingSdk.reload();
        assertTrue(AdvertisingSdk.isReady());
        assertTrue(AdvertisingSdk.showConsentDialog());
    }

    @Test
    public void bannerLoadsAgainAfterDestroy() throws Exception {
        initialize(config(NATIVE, MREC, ADMOB), false);
        load();
        // The listener is removed first, so nothing emitted during destroy is recorded.
        banner.setAdListener(null);
        banner.destroy();
        assertEquals(0, banner.getChildCount());

        banner.setAdListener((event, extras) -> events.add(describe(event, extras)));
        banner.load();
        idle();
        // Indexes 0 and 1 hold the first load, so index 3 is the second event of the reload.
        assertEquals("AD_LOADED banner MoPub false " + MREC, events.get(3));
    }
}
