/*
 * Shared by the MoPub and AdMob stand-ins (stubs/com/mopub, stubs/com/google/android/gms/ads), not
 * an SDK class: no ad network is reached, so a load answers on the main thread with this placeholder
 * ad for a unit id shaped like the network's real ones, and fails for any other.
 */
package com.valnevio.standin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class StandInAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAds() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /** MoPub unit ids are 32 hex digits, like the SDK's built-in test id. */
    public static boolean isMoPubUnitId(String id) {
        return id != null && id.matches("[0-9a-f]{32}");
    }

    /** AdMob unit ids read "ca-app-pub-<publisher>/<unit>". */
    public static boolean isAdMobUnitId(String id) {
        return id != null && id.matches("ca-app-pub-\\d+/\\d+");
    }

    /** A solid box with the word "Ad"; a negative size is MATCH_PARENT (-1) or WRAP_CONTENT (-2). */
    public static View placeholder(Context context, int widthDp, int heightDp, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        float density = context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new ViewGroup.LayoutParams(widthDp < 0 ? widthDp : Math.round(widthDp * density),
                heightDp < 0 ? heightDp : Math.round(heightDp * density)));
        view.setOnClickListener(onClick);
        return view;
    }
}
