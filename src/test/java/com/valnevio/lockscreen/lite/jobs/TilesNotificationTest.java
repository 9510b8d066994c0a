/*
 * Tests the ongoing notification that shows tiles. The app's start enqueues the tile list as
 * JobIntentService work, the KeptWork shadow keeps each enqueued intent, and the test calls the
 * service's onHandleWork on that intent itself. The posted notification's remote views are then
 * inflated to read tile names and slot visibility, and a tile tap is followed into MainActivity.
 * Before each test, the kept work and JobIntentService's static enqueuer map are cleared, so the
 * next enqueue builds a fresh enqueuer that goes through the shadow.
 */
package com.valnevio.lockscreen.lite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.application.PersistentNotificationService;
import com.valnevio.lockscreen.lite.application.TileModel;
import com.valnevio.lockscreen.lite.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Job 11: the ongoing notification shows up to four tiles; a tap opens the tile on the lock screen.
 * Robolectric's JobScheduler drops the work the app enqueues: {@link KeptWork} keeps it, and the
 * test hands it to the service as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TilesNotificationTest.KeptWork.class)
public class TilesNotificationTest extends LockScreenTestSupport {

    /** Robolectric's JobScheduler, keeping each work item's intent, addressed to the job's service. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * A static list, filled during the app's start and read by lastWork; cleared before each
         * test.
         */
        static final List<Intent> ENQUEUED = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The intent is copied with the job's service set as its component, so the test knows
            // which service the work is for. The real scheduler call still runs.
            ENQUEUED.add(new Intent(work.getIntent()).setComponent(job.getService()));
            return super.enqueue(job, work);
        }
    }

    /**
     * Slot ids in display order; the same index gives one slot's container and its text.
     */
    private static final int[] CONTAINERS = {R.id.tile_container_1, R.id.tile_container_2, R.id.tile_container_3, R.id.tile_container_4};
    private static final int[] TEXTS = {R.id.tile_text_1, R.id.tile_text_2, R.id.tile_text_3, R.id.tile_text_4};
    private final Application app = RuntimeEnvironment.getApplication();

    /** JobIntentService keeps each service's enqueuer, with the scheduler it met first, for the process. */
    @Before
    public void enqueueAsInANewProcess() throws Exception {
        KeptWork.ENQUEUED.clear();
        // Emptied so the next enqueue creates a new enqueuer, which then reaches the KeptWork
        // shadow.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void theNotificationShowsFourTilesAndATapOpensOne() throws Exception {
        // The app's start observes the tiles and enqueues them for the service as they arrive.
        for (int i = 0; i < 20 && tiles(lastWork()).size() < 5; i++) {
            LockScreenTestSupport.idle(1);
        }
        Intent work = lastWork();
        List<TileModel> tiles = tiles(work);
        assertEquals(PersistentNotificationService.class.getName(), work.getComponent().getClassName());

        Notification notification = post(work);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated into a throwaway parent to read what the notification would
        // display.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        List<String> names = new ArrayList<>();
        for (int text : TEXTS) {
            names.add(((TextView) shown.findViewById(text)).getText().toString());
        }
        // Only the first four tiles appear, in list order.
        assertEquals(Arrays.asList(tiles.get(0).getName(), tiles.get(1).getName(), tiles.get(2).getName(), tiles.get(3).getName()), names);

        ShadowSettings.setCanDrawOverlays(true);
        shown.findViewById(R.id.tile_container_1).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // The tap's intent is used to build MainActivity, which must show the first tile's click
        // URL on the lock screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        LockScreenTestSupport.idle(1);
        assertTrue(LockScreenTestSupport.texts(LockScreenTestSupport.lockScreen(main)).contains(tiles.get(0).getClickUrl()));
    }

    @Test
    public void fewerTilesHideTheEmptySlotsAndNoTilesPostNothing() throws Exception {
        // Two copies of one tile; only the count matters here.
        TileModel tile = new TileModel("Tile", "http://127.0.0.1:18080/img/tile.png", "http://tile.example/", null, false);
        View shown = post(Arrays.asList(tile, tile)).contentView.apply(app, new FrameLayout(app));
        List<Integer> visibility = new ArrayList<>();
        for (int container : CONTAINERS) {
            visibility.add(shown.findViewById(container).getVisibility());
        }
        // With two tiles, slots three and four are GONE rather than left blank.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), visibility);

        // Earlier notifications are cancelled, so a null below means the empty list posted
        // nothing.
        app.getSystemService(NotificationManager.class).cancelAll();
        assertNull(post(Collections.emptyList()));
    }

    private static Intent lastWork() {
        // With nothing enqueued yet, an empty intent is returned, whose tile list reads as empty,
        // so the polling loop keeps waiting.
        return KeptWork.ENQUEUED.isEmpty() ? new Intent() : KeptWork.ENQUEUED.get(KeptWork.ENQUEUED.size() - 1);
    }

    private static List<TileModel> tiles(Intent work) {
        // Tiles travel under this extra key; a missing extra reads as no tiles.
        List<TileModel> tiles = work.getParcelableArrayListExtra("key_tiles_model_list");
        return tiles == null ? Collections.emptyList() : tiles;
    }

    private Notification post(List<TileModel> tiles) throws Exception {
        // Wraps a list in a work intent under the same extra key the app uses.
        return post(new Intent().putParcelableArrayListExtra("key_tiles_model_list", new ArrayList<>(tiles)));
    }

    /** Runs the work on a worker thread, as JobIntentService does; returns what the service posted. */
    private Notification post(Intent work) throws Exception {
        // setupService creates and starts the service. onHandleWork is then reached by reflection
        // so the test can call it with its own intent.
        PersistentNotificationService service = Robolectric.setupService(PersistentNotificationService.class);
        Method onHandleWork = PersistentNotificationService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        // The work runs on its own thread while the main looper is idled below, so anything the
        // work posts to the main thread can still run.
        Thread worker = new Thread(() -> {
            try {
                onHandleWork.invoke(service, work);
            } catch (ReflectiveOperationException e) {
                // Wrapped as unchecked because the lambda cannot throw checked exceptions. A
                // failure ends only the worker, and the test then finds no notification.
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // Waits for at most twenty idles; a worker still busy after that is not waited for.
        for (int i = 0; i < 20 && worker.isAlive(); i++) {
            LockScreenTestSupport.idle(1);
        }
        // Reads the notification the service posted under this id, or null if none was posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(674367);
    }
}
