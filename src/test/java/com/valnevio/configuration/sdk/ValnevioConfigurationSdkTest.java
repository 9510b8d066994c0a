/*
 * Robolectric tests of ValnevioConfigurationSdk that cover where its values come from: app assets,
 * the install referrer, stored preferences and a local server started before each test. Each test
 * begins with cleared singletons. tearDown waits for the SDK's executor to drain before clearing
 * them again. Fetches start through fetchConfig with a callback that asserts it runs on the main
 * looper. The test awaits the result by polling while idling that looper.
 */
package com.valnevio.configuration.sdk;

import com.valnevio.TestSingletons;
import static com.valnevio.configuration.sdk.ValnevioConfigurationSdk.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.valnevio.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ValnevioConfigurationSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        TestSingletons.resetConfigurationSdk();
    }

    @After
    public void tearDown() throws Exception {
        // Assumes the executor is a ThreadPoolExecutor. It waits up to 200 × 25 ms = 5 s while
        // tasks are running or queued, so background work does not spill into the next test.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) getInstance().executor;
        for (int i = 0; i < 200 && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()); i++) {
            Thread.sleep(25);
        }
        // A failed initialize is tried again by the next one, which the next test's app makes.
        TestSingletons.resetConfigurationSdk();
    }

    private static AtomicReference<List<Object>> startFetch() {
        AtomicReference<List<Object>> result = new AtomicReference<>();
        // Keeps updated, success and code as a list and drops the message; the assertion fails if
        // the callback runs off the main thread.
        fetchConfig((updated, success, code, message) -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            result.set(Arrays.asList(updated, success, code));
        });
        return result;
    }

    private static List<Object> await(AtomicReference<List<Object>> result) throws InterruptedException {
        // Polls for up to 5 s and returns null if no callback came, which the caller's
        // assertEquals then reports.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private void storeForNextStart(String key, String... entries) {
        // commit writes the set before the call returns, so the next initialize reads it; the call
        // replaces any earlier set under the same key.
        app.getSharedPreferences("valnevio_config_sdk", Context.MODE_PRIVATE).edit()
                .putStringSet(key, new HashSet<>(Arrays.asList(entries))).commit();
    }

    @Test
    public void initializeLoadsAfProperties() {
        assertTrue(initialize(app));
        assertEquals("lockscreen-lite", getClientId());
        assertEquals("valnevio", getAffiliateId());
        assertEquals("http://127.0.0.1:18080/config", getString("configUrl"));
    }

    @Test
    public void missingSetupIsReportedOnTheMainThread() throws Exception {
        // Before initialize, reading a value throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> getString("domain"));

        // Builds a temporary APK whose af.properties holds an appId but no clientId.
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/af.properties"));
            zip.write("appId=com.valnevio.lockscreen.lite\n".getBytes());
        }
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getPath());
        // The wrapper returns itself as its application context, so the SDK reads these assets
        // instead of the app's own.
        Context noClientId = new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public AssetManager getAssets() { return assets; }
        };
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> initialize(noClientId));
        // The message must name the missing "clientId" key.
        assertTrue(e.getMessage(), e.getMessage().contains("\"clientId\""));
    }

    @Test
    public void installReferrerOverridesAssetValuesAndIsStoredOnce() throws Exception {
        ComponentName playReferrer = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // Registers Play's referrer service and its intent filter with the shadow package manager
        // so that the SDK's bind can find it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(playReferrer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(playReferrer,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.android.vending").versionCode = 80837300;
        // A one-element array, so the service stub reads the value as it is later changed.
        // "ref%20aff" is expected to decode to "ref aff"; utm_source and the bare entry with no
        // '=' are not checked.
        String[] referrer = {"clientId=ref-client&affiliateId=ref%20aff&utm_source=play&bare"};
        shadowOf(app).setComponentNameAndServiceForBindService(playReferrer, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle getInstallReferrer(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer[0]);
                return answer;
            }
        });

        initialize(app);
        // The referrer arrives through the bind callback, which runs only when the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ref-client", getClientId());
        assertEquals("ref aff", getAffiliateId());

        // A second start with a different referrer still expects "ref-client", so the first
        // referrer must be stored and not read again.
        referrer[0] = "clientId=other";
        TestSingletons.resetConfigurationSdk();
        initialize(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ref-client", getClientId());
    }

    @Test
    public void fetchConfigStoresServerParameters() throws Exception {
        initialize(app);
        // The expected values are updated true, success true and code 0.
        assertEquals(Arrays.asList(true, true, 0), await(startFetch()));
        assertEquals("Bing", getString("searchHint"));
        assertTrue(getString("adsConfiguration").startsWith("[{\"name\":\"MoPub\""));
        assertEquals(50, getInt("appLimit", 0));
        // A delta of 0 requires an exact float match.
        assertEquals(6f, getFloat("featuredAdTileRefreshFrequency", 0), 0);
        assertTrue(getBoolean("cookieTracking", false));

        // Fresh config: a second call does not fetch again.
        assertEquals(Arrays.asList(false, true, 0), await(startFetch()));
        // The next start keeps the fetched values.
        TestSingletons.resetConfigurationSdk();
        initialize(app);
        assertEquals("Bing", getString("searchHint"));
    }

    @Test
    public void failingServerReportsFailureAndKeepsStoredValues() throws Exception {
        // The clientId stored in referral_params sets the expected result: "fail" expects code 500
        // and "broken" expects -2. Both cases keep the stored searchHint.
        storeForNextStart("parameters", "searchHint=Stored hint");
        storeForNextStart("referral_params", "clientId=fail");
        initialize(app);
        assertEquals(Arrays.asList(false, false, 500), await(startFetch()));
        assertEquals("Stored hint", getString("searchHint"));

        // Drains the executor before the reset, so the first fetch's work cannot touch the second
        // start.
        tearDown();
        TestSingletons.resetConfigurationSdk();
        app.getSharedPreferences("valnevio_config_sdk", Context.MODE_PRIVATE).edit().remove("referral_params").commit();
        storeForNextStart("referral_params", "clientId=broken");
        initialize(app);
        assertEquals(Arrays.asList(false, false, -2), await(startFetch()));
        assertEquals("Stored hint", getString("searchHint"));
    }

    @Test
    public void offlineFetchWaitsForTheNetwork() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network puts the SDK in its offline case.
        shadowOf(cm).setActiveNetworkInfo(null);
        initialize(app);
        AtomicReference<List<Object>> result = startFetch();
        // After 300 ms and an idle looper, neither a callback nor a fetched value is expected.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.get());
        assertNull(getString("searchHint"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The test calls onAvailable on each registered callback itself; that call is what lets
        // the waiting fetch go ahead.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        assertEquals(Arrays.asList(true, true, 0), await(result));
        assertEquals("Bing", getString("searchHint"));
    }
}
