/*
 * Configures Glide for the whole app: default request options, a memory cache sized in screens, a
 * disk cache in internal cache storage, and the log level.
 */
package com.valnevio.lockscreen.lite.glide

import android.content.Context
import android.util.Log
import com.valnevio.lockscreen.lite.helpers.mbToBytes
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

/**
 * Glide configuration for Lockscreen Lite application.
 */
@GlideModule
class LockScreenLiteGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Every request defaults to full ARGB_8888 decoding with no transition animation, unless
        // the request overrides it.
        val requestOptions = RequestOptions()
            .useAnimationPool(true)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .dontAnimate()
        builder.setDefaultRequestOptions(requestOptions)
        // Sizes the memory cache to hold about 1.5 screens' worth of pixels.
        builder.setMemorySizeCalculator(MemorySizeCalculator.Builder(context).setMemoryCacheScreens(1.5f))
        // Disk cache is sized by mbToBytes(20L). Log level is INFO.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, mbToBytes(20L)))
        builder.setLogLevel(Log.INFO)
    }

    /**
     * Glide skips scanning the manifest for older module declarations, so only this module's
     * options apply.
     */
    override fun isManifestParsingEnabled(): Boolean = false
}
