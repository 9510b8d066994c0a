/*
 * Formats times with one shared yyyy-MM-dd'T'HH:mm:ss formatter in the US locale, and holds small
 * numeric helpers.
 */
package com.valnevio.lockscreen.lite.helpers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

val currentTimeFormatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

fun Long.formatDate(): String = currentTimeFormatter.format(this)
/**
 * Overwrites this calendar's time first, so the receiver stays set to timeInMillis.
 */
fun Calendar.getHourAndMinute(timeInMillis: Long): Pair<Int, Int> {
	time = Date(timeInMillis)

	return get(Calendar.HOUR_OF_DAY) to get(Calendar.MINUTE)
}
fun Calendar.formatCalendar() = timeInMillis.formatDate()
fun defaultIfZero(intValue: Int, defaultValue: Int) =
		if (intValue == 0) defaultValue else intValue
/**
 * Example: 2 gives 2 * 1024 * 1024 = 2,097,152.
 */
fun mbToBytes(mb: Long) = mb * 1024L * 1024L
