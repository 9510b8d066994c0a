package com.valnevio.lockscreen.lite;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valnevio.lockscreen.lite.application.LockScreenLiteApp;
import com.valnevio.lockscreen.lite.ui.screens.onboarding.OnBoardingActivity;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start (README): the app from the manifest with the stand-in server, the launcher activity
 * (onboarding, no overlay permission), then with the permission the screen going off opens the
 * lock screen. Prints what each screen shows and saves the lock screen as target/lockscreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends LockScreenTestSupport {

    @Test
    public void startsWithOnboardingAndShowsTheLockScreenWhenTheScreenGoesOff() throws Exception {
        // Glide's resource fetchers leave Robolectric's file descriptors to the GC; no leak reports.
        CloseGuard.setEnabled(false);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LockScreenLiteApp);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, launcher).setup().get();
        idle(1);
        View screen = onboarding.getWindow().getDecorView();
        assertTrue(show("Onboarding, no overlay permission", screen).contains(app.getString(R.string.get_started)));

        ShadowSettings.setCanDrawOverlays(true);
        ((View) LockScreenTestSupport.find(screen, app.getString(R.string.get_started)).getParent()).performClick();
        idle(1);
        assertTrue(show("Onboarding, overlay permission granted", screen).contains(app.getString(R.string.skip)));
        screen.findViewById(R.id.skip).performClick();
        idle(1);

        View lockScreen = LockScreenTestSupport.lockScreen(LockScreenTestSupport.openLockScreen(app));
        RecyclerView tiles = lockScreen.findViewById(R.id.home_tiles);
        for (int i = 0; i < 20 && tiles.getChildCount() == 0; i++) {
            idle(1);
        }
        idle(3);
        List<String> texts = show("Lock screen", lockScreen);
        assertTrue(texts.contains(((TextView) lockScreen.findViewById(R.id.home_date)).getText().toString()));
        assertTrue(tiles.getChildCount() > 0);

        Bitmap bitmap = Bitmap.createBitmap(lockScreen.getWidth(), lockScreen.getHeight(), Bitmap.Config.ARGB_8888);
        // The tile icons cross-fade in from their first draw on, so the picture is the second draw.
        lockScreen.draw(new Canvas(bitmap));
        idle(1);
        lockScreen.draw(new Canvas(bitmap));
        File png = new File("target/lockscreen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Lock screen saved to " + png.getAbsolutePath());
    }

    /** Prints and returns the texts (or, when empty, the hints) of the shown text views. */
    private static List<String> show(String title, View root) {
        List<String> texts = LockScreenTestSupport.texts(root);
        System.out.println("== " + title + "\n   " + String.join("\n   ", texts));
        return texts;
    }
}
