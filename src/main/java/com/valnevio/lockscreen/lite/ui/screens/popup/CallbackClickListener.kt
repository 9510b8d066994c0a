package com.valnevio.lockscreen.lite.ui.screens.popup

import android.view.View

/**
 * It is [View.OnClickListener] that uses a [callback] [Function].
 */
class CallbackClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    /**
     * Forwards every click, with the clicked view, to the callback.
     */
    override fun onClick(view: View) {
        callback.invoke(view)
    }
}
