// Stand-in for Anko 0.10.8's anko-cardview-v7 builder (org.jetbrains.anko.cardview.v7.cardView).
package org.jetbrains.anko.cardview.v7

import android.content.Context
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLparams
import org.jetbrains.anko.wrapContent

open class _CardView(ctx: Context) : CardView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, gravity: Int = -1,
                             init: FrameLayout.LayoutParams.() -> Unit = {}): T = frameLparams(width, height, gravity, init)
}

/**
 * Takes no theme argument and always passes 0, unlike Anko's cardView.
 */
inline fun ViewManager.cardView(init: _CardView.() -> Unit): CardView = ankoView({ _CardView(it) }, 0, init)
