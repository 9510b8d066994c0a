package com.valnevio.recommendations;

import static com.valnevio.TestSingletons.resetConfigurationSdk;
import static com.valnevio.TestSingletons.set;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;
import com.valnevio.core.data.AdIdProvider;
import com.valnevio.standin.StandInServer;
import com.valnevio.state.AppState;
import com.valnevio.util.DefaultAppExecutors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * Starts the SDKs as the app does (AppState.init, RecommendationsSdk.initialize) on a new
 * Application, with the stand-in server on loopback and the remote config fetched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;

    @Before
    public void startSdks() throws Exception {
        StandInServer.start();
        // The SDKs keep process-wide singletons; each test starts them on its own Application.
        set(RecommendationsSdk.class, "instance", null);
        set(AppState.class, "initialized", false);
        set(AdIdProvider.class, "adId", null);
        resetConfigurationSdk();
        app = RuntimeEnvironment.getApplication();
        AppState.init(app, new DefaultAppExecutors(), "standin-api-key", "valnevio");
        AtomicBoolean configured = new AtomicBoolean();
        ValnevioConfigurationSdk.fetchConfig((updated, success, code, message) -> configured.set(true));
        await(configured::get);
        assertTrue(RecommendationsSdk.getInstance().initialize(app));
    }

    /** Runs the main looper (1 s of its clock a round) until done holds, for at most 10 s. */
    protected static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Observes data until it emits a value that done accepts, and returns that value. */
    protected static <T> T awaitValue(LiveData<T> data, Predicate<T> done) throws InterruptedException {
        AtomicReference<T> last = new AtomicReference<>();
        AtomicBoolean found = new AtomicBoolean();
        data.observeForever(value -> {
            if (!found.get() && done.test(value)) {
                last.set(value);
                found.set(true);
            }
        });
        await(found::get);
        return last.get();
    }
}
