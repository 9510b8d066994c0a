/*
 * Wraps a Kotlin lambda as a View.OnClickListener, passing each clicked view straight to it.
 */
package com.valnevio.lockscreen.lite.ui.screens.home

import android.view.View

class ClickListenerAdapter(private val listener: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        listener(v)
    }
}
