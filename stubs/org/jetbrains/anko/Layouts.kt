// Stand-in for Anko 0.10.8's layout DSL (org.jetbrains.anko, not served here): the builders and
// lparams the app calls, building real Android views.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import org.jetbrains.anko.custom.ankoView

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

internal fun <T : View> T.frameLparams(width: Int, height: Int, gravity: Int, init: FrameLayout.LayoutParams.() -> Unit): T {
    layoutParams = FrameLayout.LayoutParams(width, height, gravity).apply(init)
    return this
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, gravity: Int = -1,
                             init: FrameLayout.LayoutParams.() -> Unit = {}): T = frameLparams(width, height, gravity, init)
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, weight: Float = 0f,
                             init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height, weight).apply(init)
        return this
    }
}

/**
 * These builders take no theme argument and always pass 0, so each view gets its parent's context
 * unchanged; Anko's frameLayout, linearLayout, verticalLayout, imageView and webView accept an
 * optional theme.
 */
inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout = ankoView({ _FrameLayout(it) }, 0, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = ankoView({ _LinearLayout(it) }, 0, init)

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = ankoView({ ImageView(it) }, 0, init)

fun ViewManager.imageView(imageResource: Int): ImageView = imageView { setImageResource(imageResource) }

inline fun ViewManager.webView(init: WebView.() -> Unit): WebView = ankoView({ WebView(it) }, 0, init)
