/*
 * Abstract base class holding a Handler bound to the main thread's looper.
 */
package com.valnevio.advertising.sdk.common;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadComponent {

    private Handler handler = new Handler(Looper.getMainLooper());

}
