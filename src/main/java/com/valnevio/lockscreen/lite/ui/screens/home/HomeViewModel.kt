/*
 * Turns clock ticks into display models for the home screen and also exposes the tile list. Each
 * tick's value is treated as epoch milliseconds and drives one mapping. That mapping formats the
 * time, AM/PM marker and date, then asks computeSalutation for a greeting. The greeting comes back
 * as a Pair: the string resource first and the matching background drawable second.
 */
package com.valnevio.lockscreen.lite.ui.screens.home

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Transformations
import app.logging.Logger
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.application.TileModel
import com.valnevio.lockscreen.lite.application.TilesLiveData
import com.valnevio.lockscreen.lite.helpers.TimeTickLiveData
import com.valnevio.lockscreen.lite.helpers.formatTime
import com.valnevio.lockscreen.lite.helpers.getAmPm
import com.valnevio.lockscreen.lite.helpers.getCurrentLocale
import com.valnevio.lockscreen.lite.helpers.getHourAndMinute
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class HomeViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * Built once with the locale available at construction and reused on every tick; the pattern
     * yields an abbreviated weekday, an abbreviated month and a two-digit day of month.
     */
    private val dateFormat = SimpleDateFormat("EEE, MMM dd", getCurrentLocale(app))

    /**
     * Each emitted value becomes a fresh HomeModel; Transformations.map only observes the tick
     * source while this result has active observers.
     */
    val modelLiveData: LiveData<HomeModel> = Transformations.map(TimeTickLiveData()) {
        val salutationAndBackgroundImage = computeSalutation(it)
        val formattedTime = formatTime(app, it)
        val amPm = getAmPm(app, it)
        val formattedDate = dateFormat.format(Date(it))
        HomeModel(formattedTime, amPm, formattedDate, salutationAndBackgroundImage.first, salutationAndBackgroundImage.second)
    }

    val tilesLiveData: LiveData<List<TileModel>> = TilesLiveData().getTiles()

    private fun computeSalutation(currentTimeMillis: Long): Pair<Int, Int> {
        val calendar = Calendar.getInstance()
        val (hour, minute) = calendar.getHourAndMinute(currentTimeMillis)
        // Hours 12 and 17 are boundaries: a nonzero minute picks the
        // later greeting, so 17 with 0 stays afternoon.
        return when (hour) {
            in 0..11 -> R.string.good_morning to R.drawable.bg_morning
            in 13..16 -> R.string.good_afternoon to R.drawable.bg_afternoon
            in 18..23 -> R.string.good_evening to R.drawable.bg_evening
            12 -> if (minute != 0) R.string.good_afternoon to R.drawable.bg_afternoon else R.string.good_morning to R.drawable.bg_morning
            17 -> if (minute != 0) R.string.good_evening to R.drawable.bg_evening else R.string.good_afternoon to R.drawable.bg_afternoon
            else -> {
                // Reached only when the hour falls outside 0..23; the error is logged and a
                // neutral greeting with the afternoon background is returned.
                Logger.error("Invalid salutation for time of day: $hour::$minute")
                R.string.good_day to R.drawable.bg_afternoon
            }
        }
    }
}
