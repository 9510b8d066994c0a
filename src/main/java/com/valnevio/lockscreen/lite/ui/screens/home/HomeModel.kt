/*
 * Immutable snapshot of what the home screen displays: formatted clock text, AM/PM marker, date,
 * and resource IDs for the greeting and background image.
 */
package com.valnevio.lockscreen.lite.ui.screens.home

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class HomeModel(
    val formattedTime: String,
    val amPm: String,
    val formattedDate: String,
    @field:StringRes val salutationResource: Int,
    @field:DrawableRes val backgroundImageResource: Int
)
