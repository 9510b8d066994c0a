/*
 * Exposes the application singleton and things derived from it as static accessors; each getter
 * reads LockScreenLiteApp.instance again on every access, so callers need no Context of their own.
 */
package com.valnevio.lockscreen.lite.application

import android.content.Context
import com.valnevio.lockscreen.lite.analytics.AnalyticsTracker
import com.valnevio.lockscreen.lite.glide.GlideAccess
import com.valnevio.lockscreen.lite.glide.GlideRequestManager

object AppProvider {

    /**
     * Shared by callers such as the notification service, which loads bitmaps through it and later
     * clears them.
     */
    @JvmStatic
    val imageLoader: GlideRequestManager get() {
        return LockScreenLiteApp.instance.let {
            GlideAccess.with(it)
        }
    }

    @JvmStatic
    val trackers: List<AnalyticsTracker> get() {
        return LockScreenLiteApp.instance.getTrackers()
    }

    @JvmStatic
    val application get() = LockScreenLiteApp.instance

    fun getAppContext(): Context = LockScreenLiteApp.applicationContext

}
