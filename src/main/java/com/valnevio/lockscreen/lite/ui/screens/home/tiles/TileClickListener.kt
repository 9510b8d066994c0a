/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing the clicked view through.
 */
package com.valnevio.lockscreen.lite.ui.screens.home.tiles

import android.view.View

class TileClickListener(private val callback: (View?) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback.invoke(v)
    }
}
