package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.view.View

/**
 * It is [View.OnClickListener] that uses a [callback] [Function].
 */
class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    /**
     * Passes the clicked view straight to the callback.
     */
    override fun onClick(view: View) {
        callback.invoke(view)
    }
}
