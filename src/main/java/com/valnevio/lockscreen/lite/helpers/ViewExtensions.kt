package com.valnevio.lockscreen.lite.helpers

import android.content.res.ColorStateList
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.FontRes
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.CardView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnevio.advertising.sdk.common.AdListener
import com.valnevio.advertising.sdk.common.ValnevioBannerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.withAlpha

/**
 * Resolves the color resource against this view's context before applying it.
 */
fun EditText.setTextColorRes(@ColorRes color: Int) {
	textColor = getColor(color)
}

fun CardView.setCardPadding(padding: Int) = setContentPadding(padding, padding, padding, padding)

fun CardView.setCardBackgroundColorRes(@ColorRes color: Int) = setCardBackgroundColor(getColor(color))

/**
 * Skipped in the layout editor preview.
 */
fun TextView.setFontResource(@FontRes font: Int) {
	if (!isInEditMode) {
		typeface = ResourcesCompat.getFont(context, font)
	}
}

fun LinearLayout.setDividerDrawableRes(@DrawableRes res: Int) =
		setDividerDrawable(ContextCompat.getDrawable(context, res))

/**
 * Placement and listener are set before load() so the request uses them and its callbacks reach
 * the listener.
 */
fun ValnevioBannerView.loadNativeAd(adListener: AdListener) {
	setPlacement("native")
	setAdListener(adListener)
	load()
}

fun ValnevioBannerView.clearNativeAd() {
	setAdListener(null)
	destroy()
}

/**
 * Update the tint color of a vector image.
 */
fun ImageView.setImageTintRes(@ColorRes color: Int, disabledAlpha: Int = 56) {
	val intColor = getColor(color)
	// The first matching state set wins, and the empty set matches every state, so it must stay
	// last. The default alpha of 56 of 255 is about 22% opacity.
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
