/*
 * Short-lived activity that asks to dismiss the keyguard while it is being created. It then
 * finishes itself after getAnimDuration milliseconds; its other callbacks only log.
 */
package com.valnevio.lockscreen.lite.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import timber.log.Timber
import com.valnevio.lockscreen.lite.helpers.dismissKeyguard
import com.valnevio.lockscreen.lite.helpers.getAnimDuration

class DismissSystemLockScreenActivity : Activity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        this.dismissKeyguard()
        super.onCreate(savedInstanceState)
        Timber.d("onCreate")

        // The handler was built on the main thread, so finish runs there.
        handler.postDelayed(this::finish, getAnimDuration())
    }

    override fun finish() {
        Timber.d("finish")
        super.finish()
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        super.onDestroy()
    }
}
