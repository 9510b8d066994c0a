/*
 * Extends views with resource-based colours, fonts, tints and dividers, system UI flag presets,
 * keyboard control, a one-shot pre-draw hook, and native ad handling on ValnevioBannerView. Colour
 * helpers resolve through View.getColor using the view's context. hideKeyboard walks up to the
 * root-id ancestor to reapply immersive flags.
 */
package com.valnevio.lockscreen.lite.helpers

import android.content.res.ColorStateList
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.FontRes
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnevio.advertising.sdk.common.AdListener
import com.valnevio.advertising.sdk.common.ValnevioBannerView
import com.valnevio.lockscreen.lite.R
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.textColor
import org.jetbrains.anko.withAlpha

fun EditText.setTextColorRes(@ColorRes color: Int) {
	textColor = getColor(color)
}

fun CardView.setCardPadding(padding: Int) = setContentPadding(padding, padding, padding, padding)

fun CardView.setCardBackgroundColorRes(@ColorRes color: Int) = setCardBackgroundColor(getColor(color))

/**
 * Skipped in edit mode, so layout previews do not load fonts.
 */
fun TextView.setFontResource(@FontRes font: Int) {
	if (!isInEditMode) {
		typeface = ResourcesCompat.getFont(context, font)
	}
}

fun LinearLayout.setDividerDrawableRes(@DrawableRes res: Int) =
		setDividerDrawable(ContextCompat.getDrawable(context, res))

fun ValnevioBannerView.loadNativeAd(adListener: AdListener) {
	setPlacement("native")
	setAdListener(adListener)
	load()
}

/**
 * The listener is cleared before destroy is called.
 */
fun ValnevioBannerView.clearNativeAd() {
	setAdListener(null)
	destroy()
}

/**
 * Update the tint color of a vector image.
 */
fun ImageView.setImageTintRes(@ColorRes color: Int, disabledAlpha: Int = 56) {
	val intColor = getColor(color)
	// The first matching state wins, so the disabled entry comes first and the empty set catches
	// every other state. An alpha of 56 out of 255 is about 22 percent.
	val colorStateList = ColorStateList(
			arrayOf(
					intArrayOf(-android.R.attr.state_enabled),
					intArrayOf()), // enabled
			intArrayOf(
					intColor.withAlpha(disabledAlpha), // disabled
					intColor) // enabled
	)

	ImageViewCompat.setImageTintList(this, colorStateList)
}

fun TextView.setTextShadow(@ColorRes color: Int, radius: Float, dx: Float, dy: Float) =
		setShadowLayer(radius, dx, dy, getColor(color))

/**
 * Also removes any listener that setImmersive(true) installed.
 */
fun View.setStableFullscreen() {
    systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    setOnSystemUiVisibilityChangeListener(null)
}

/**
 * Hides the status and navigation bars with sticky immersive behaviour. With immersive true, a
 * listener reapplies the same flags whenever the system changes visibility, such as after a swipe
 * reveals the bars.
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
    // Removes itself before calling f, so f runs only on the first pre-draw; returning true lets
    // that draw go ahead.
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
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
 * Starts from the parent, not this view, and stops when a parent is not a View; returns null if no
 * ancestor has the id.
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

/**
 * Hides the keyboard using this view's window token, then reapplies the immersive flags on the
 * root ancestor without the reapply listener.
 */
fun View.hideKeyboard() {
    context.inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    findAncestorById(R.id.root)?.setImmersive(false)
}

fun View.showKeyboard() {
    context.inputMethodManager.showSoftInput(this, 0)
}
