/*
 * Gives subclasses a Timber tree that forwards logs to Crashlytics.
 */
package com.valnevio.lockscreen.lite.application

import android.app.Application
import timber.log.Timber

abstract class BaseApplication : Application() {

    fun getTree() : Timber.Tree = CrashlyticsTree(this)

}
