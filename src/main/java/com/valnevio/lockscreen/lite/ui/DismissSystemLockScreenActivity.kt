package com.valnevio.lockscreen.lite.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import b.a.a_2
import com.valnevio.lockscreen.lite.helpers.dismissKeyguard
import com.valnevio.lockscreen.lite.helpers.getAnimDuration

class DismissSystemLockScreenActivity : Activity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        this.dismissKeyguard()
        super.onCreate(savedInstanceState)
        a_2.a("onCreate")

        // The activity stays only for the animation duration, then closes itself.
        handler.postDelayed(this::finish, getAnimDuration())
    }

    override fun finish() {
        a_2.a("finish")
        super.finish()
    }

    override fun onDestroy() {
        a_2.a("onDestroy")
        super.onDestroy()
    }
}
