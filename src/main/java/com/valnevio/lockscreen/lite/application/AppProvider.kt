package com.valnevio.lockscreen.lite.application

import com.valnevio.lockscreen.lite.analytics.AnalyticsTracker
import com.valnevio.lockscreen.lite.glide.GlideAccess
import com.valnevio.lockscreen.lite.glide.GlideRequestManager

object AppProvider {

    /**
     * JvmStatic lets Java callers use a plain static call without INSTANCE.
     */
    @JvmStatic
    fun getImageLoader(): GlideRequestManager {
        return LockScreenLiteApp.instance.let {
            GlideAccess.with(it)
        }
    }

    @JvmStatic
    fun getTiles(): List<AnalyticsTracker> {
        return LockScreenLiteApp.instance.getTrackers()
    }

    @JvmStatic
    fun getApplication() = LockScreenLiteApp.instance

}
