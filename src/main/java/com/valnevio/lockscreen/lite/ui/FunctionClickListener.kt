package com.valnevio.lockscreen.lite.ui

import android.view.View

/*
    Adapts a Kotlin function to View.OnClickListener.
 */
class FunctionClickListener(private val action: (View?) -> Unit) : View.OnClickListener {
    /**
     * The view may be null and is passed through unchanged.
     */
    override fun onClick(view: View?) = action.invoke(view)
}
