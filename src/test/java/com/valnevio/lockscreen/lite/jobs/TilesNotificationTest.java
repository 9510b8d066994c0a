package com.valnevio.lockscreen.lite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnevio.lockscreen.lite.LockScreenTestSupport;
import com.valnevio.lockscreen.lite.R;
import com.valnevio.lockscreen.lite.application.PersistentNotificationService;
import com.valnevio.lockscreen.lite.application.TileModel;
import com.valnevio.lockscreen.lite.application.TilesLiveData;
import com.valnevio.lockscreen.lite.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Job 11: the ongoing notification shows up to four tiles; a tap opens the tile on the lock screen.
 * Robolectric's JobScheduler drops the work the app enqueues, so the test hands the service the
 * tiles the app computes.
 */
@RunWith(RobolectricTestRunner.class)
public class TilesNotificationTest extends LockScreenTestSupport {

    private static final int[] CONTAINERS = {R.id.tile_container_1, R.id.tile_container_2, R.id.tile_container_3, R.id.tile_container_4};
    private static final int[] TEXTS = {R.id.tile_text_1, R.id.tile_text_2, R.id.tile_text_3, R.id.tile_text_4};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theNotificationShowsFourTilesAndATapOpensOne() throws Exception {
        LiveData<List<TileModel>> served = new TilesLiveData().getTiles();
        served.observeForever(tiles -> { });
        for (int i = 0; i < 20 && (served.getValue() == null || served.getValue().size() < 5); i++) {
            LockScreenTestSupport.idle(1);
        }
        List<TileModel> tiles = served.getValue();

        Notification notification = post(tiles);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        List<String> names = new ArrayList<>();
        for (int text : TEXTS) {
            names.add(((TextView) shown.findViewById(text)).getText().toString());
        }
        assertEquals(Arrays.asList(tiles.get(0).getName(), tiles.get(1).getName(), tiles.get(2).getName(), tiles.get(3).getName()), names);

        ShadowSettings.setCanDrawOverlays(true);
        shown.findViewById(R.id.tile_container_1).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        LockScreenTestSupport.idle(1);
        assertTrue(LockScreenTestSupport.texts(LockScreenTestSupport.lockScreen(main)).contains(tiles.get(0).getClickUrl()));
    }

    @Test
    public void fewerTilesHideTheEmptySlotsAndNoTilesPostNothing() throws Exception {
        TileModel tile = new TileModel("Tile", "http://127.0.0.1:18080/img/tile.png", "http://tile.example/", null, false);
        View shown = post(Arrays.asList(tile, tile)).contentView.apply(app, new FrameLayout(app));
        List<Integer> visibility = new ArrayList<>();
        for (int container : CONTAINERS) {
            visibility.add(shown.findViewById(container).getVisibility());
        }
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), visibility);

        app.getSystemService(NotificationManager.class).cancelAll();
        assertNull(post(Collections.emptyList()));
    }

    /** Runs the service's work on a worker thread, as JobIntentService does; returns what it posted. */
    private Notification post(List<TileModel> tiles) throws Exception {
        PersistentNotificationService service = Robolectric.setupService(PersistentNotificationService.class);
        Method onHandleWork = PersistentNotificationService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        Intent work = new Intent().putParcelableArrayListExtra("key_tiles_model_list", new ArrayList<>(tiles));
        Thread worker = new Thread(() -> {
            try {
                onHandleWork.invoke(service, work);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        for (int i = 0; i < 20 && worker.isAlive(); i++) {
            LockScreenTestSupport.idle(1);
        }
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(674367);
    }
}
