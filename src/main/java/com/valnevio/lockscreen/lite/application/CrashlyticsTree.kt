/*
 * Timber tree that starts Crashlytics when constructed and tags reports with the advertising id
 * and configuration values. It then forwards log calls of INFO or higher, along with any attached
 * throwable.
 */
package com.valnevio.lockscreen.lite.application

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Build
import android.util.Log
import com.valnevio.configuration.sdk.ValnevioConfigurationSdk
import com.valnevio.core.data.AdIdProvider
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import timber.log.Timber

internal class CrashlyticsTree(context: Context) : Timber.Tree() {

    init {
        Fabric.with(context, Crashlytics())
        // observeForever keeps this observer registered for the life of the process, so the user
        // identifier follows every later ad id change.
        AdIdProvider.getAdId().observeForever(object : Observer<String> {
            override fun onChanged(t: String?) {
                t.let { Crashlytics.setUserIdentifier(it) }
            }
        })
        Crashlytics.setString("clientId", ValnevioConfigurationSdk.getClientId())
        Crashlytics.setString("affiliateId", ValnevioConfigurationSdk.getAffiliateId())
        Crashlytics.setString("buildNum", Build.DISPLAY)
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Log.DEBUG and Log.VERBOSE sit below INFO, so Timber.d calls elsewhere never reach
        // Crashlytics.
        if(priority >= Log.INFO) {
            Crashlytics.log(priority, tag, message)
            t?.let {
                Crashlytics.logException(t)
            }
        }
    }

}
