// Stand-in for Fabric (io.fabric.sdk.android, not served here): with() starts the given kits,
// which here only records that they run; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "Initialized kit " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
