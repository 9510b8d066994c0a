package com.valnevio.lockscreen.lite.widget

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A link span drawn in the given color (still underlined); subclasses handle the click.
 */
abstract class ColoredClickableSpan(private val color: Int) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = color
    }
}
