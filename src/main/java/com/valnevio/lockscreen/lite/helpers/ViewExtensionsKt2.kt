package com.valnevio.lockscreen.lite.helpers

import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewTreeObserver
import com.valnevio.lockscreen.lite.R
import org.jetbrains.anko.inputMethodManager

/**
 * Clears the hide flags so the system bars show again while content still lays out behind them.
 * Removing the listener stops setImmersive(true) from hiding the bars again.
 */
fun View.setStableFullscreen() {
    systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    setOnSystemUiVisibilityChangeListener(null)
}

/**
 * With immersive false the flags are applied once. With true, a listener also reapplies them every
 * time the system UI visibility changes.
 */
fun View.setImmersive(immersive: Boolean = false) {
    systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    if (immersive) {
        // Re-apply the flags whenever the system UI visibility changes
        setOnSystemUiVisibilityChangeListener {
            systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }
}

/**
 * Call the specified [f] function when the next draw pass begins.
 */
inline fun View.onNextPreDraw(crossinline f: View.() -> Unit) {
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // Unregistering before calling f makes f run only once, even if f triggers another
            // draw pass. Returning true lets the current draw go ahead.
            viewTreeObserver.removeOnPreDrawListener(this)
            f()

            return true
        }
    })
}

fun View.isVisible() = visibility == View.VISIBLE

fun View.setElevationCompat(elevation: Float) = ViewCompat.setElevation(this, elevation)

fun View.getColor(res: Int) = ContextCompat.getColor(context, res)

/**
 * The search starts at the parent, so this view's own id never matches. It stops at the first
 * parent that is not a View and returns null.
 */
fun View.findAncestorById(id: Int): View? {
    var parentView = parent
    while (parentView is View) {
        if (parentView.id == id) {
            return parentView
        }
        parentView = (parentView as View).parent
    }
    return null
}

fun View.hideKeyboard() {
    val manager = (context.inputMethodManager)
    manager.hideSoftInputFromWindow(windowToken, 0)
    // Reapplies the immersive flags once to the R.id.root ancestor, if there is one. No listener
    // is installed by this call.
    findAncestorById(R.id.root)?.setImmersive(false)
}

fun View.showKeyboard() {
    val manager = (context.inputMethodManager)
    manager.showSoftInput(this, 0)
}
