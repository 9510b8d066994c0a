/*
 * Turns any TextView it is given white, with a text_shadow-coloured shadow built from values of 2,
 * and leaves other views unchanged. HomeScreenLayout applies it recursively to the header row.
 */
package com.valnevio.lockscreen.lite.ui.screens.home

import android.view.View
import android.widget.TextView

import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.helpers.setTextShadow

import org.jetbrains.anko.textColorResource

/**
 * Applies styles to [TextView]s in the home screen
 */
internal object TextShadowStyle : (View) -> Unit{
    override fun invoke(view: View) {
        if (view is TextView) {
            view.textColorResource = android.R.color.white

            view.setTextShadow(R.color.text_shadow, 2f, 2f, 2f)
        }
    }
}
