/*
 * Collects helpers on top of Context: preference-backed properties for times, dates and counters,
 * and checks for overlay permission, usage-stats access, Wi-Fi, network, display and version info.
 * The usage-stats check has three stages: availability by API level and services, then the app-op
 * mode, then a real query. openStartScreen picks the main screen or onboarding from overlay
 * permission and the stored reminder time.
 */
package com.valnevio.lockscreen.lite.helpers

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Point
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Process
import android.provider.Settings
import android.support.annotation.StringRes
import android.support.v4.app.NotificationCompat
import android.text.format.DateFormat
import android.util.DisplayMetrics
import app.logging.Logger
import com.valnevio.util.ConnectivityUtils
import com.valnevio.lockscreen.lite.application.IntPreference
import com.valnevio.lockscreen.lite.application.LongPreference
import com.valnevio.lockscreen.lite.application.StringPreference
import com.valnevio.lockscreen.lite.ui.MainActivity
import com.valnevio.lockscreen.lite.ui.screens.onboarding.OnBoardingActivity
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.notificationManager
import org.jetbrains.anko.windowManager
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Each delegate is built once when this file's properties initialise, so this default is that
 * moment, not the time of each read.
 */
var Context.lastDeviceLockTime by LongPreference("device_locked", System.currentTimeMillis())
var Context.startDate by StringPreference("start_date")
var Context.lastSeenDateString by StringPreference("last_seen_date")
/**
 * A zero default means "never"; openStartScreen and hasShownUsageStatsPrompt rely on it.
 */
var Context.lastLockScreenReminderTime by LongPreference("lockscreen_reminder", 0)
var Context.lastUsageStatsAccessPermissionTime by LongPreference("usage_stats_last_shown", 0)
var Context.lastGDPRDialogShownTime by LongPreference("gdpr_dialog_last_shown", 0)
var Context.getStartedCounter by IntPreference("demo_get_started_counter", 0)
var Context.appUpdateCounter by IntPreference("app_update_counter", 0)

/****************************************
 * SYSTEM INFO
 ****************************************/
@Suppress("DEPRECATION")
fun getCurrentLocale(context: Context): Locale =
		if (SDK_INT >= Build.VERSION_CODES.N) {
			context.resources.configuration.locales[0]
		} else {
			context.resources.configuration.locale
		}

/**
 * Before API 23 overlay permission is granted at install, so it is reported as held.
 */
fun canDrawOverlays(context: Context): Boolean =
		if (SDK_INT < Build.VERSION_CODES.M) true else Settings.canDrawOverlays(context)

fun getAppOpsManager(context: Context) = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager

/**
 * Returns null for a null or blank name, a package with no launch intent, an intent no activity
 * resolves, or any thrown exception.
 */
fun getLaunchIntent(context: Context, packageName: String?): Intent? {
	return try {
		if (packageName != null && !packageName.isBlank()) {
			context.packageManager.getLaunchIntentForPackage(packageName)?.takeIf { it.resolveActivity(context.packageManager) != null }
		} else {
			null
		}
	} catch (e: Exception) {
		null
	}
}

@SuppressLint("InlinedApi")
fun getUsageStatsManager(context: Context) = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager

/**
 * Needs API 22 or later and both the app-ops and usage-stats services; any missing piece gives
 * false.
 */
fun isUsageStatsAvailable(context: Context): Boolean {
	return when {
		SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 -> false
		getAppOpsManager(context) == null -> false
		getUsageStatsManager(context) == null -> false
		else -> true
	}
}

@SuppressLint("InlinedApi")
fun hasUsageStatsAccess(context: Context): Boolean {
	if (!isUsageStatsAvailable(context)) return false

	val accessGranted = getAppOpsManager(context)?.checkOpNoThrow(
			AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
			?: return false

	if (accessGranted != AppOpsManager.MODE_ALLOWED) return false

	// Example: with end at 1,000,000 ms, start is 990,000 ms.
	val end = System.currentTimeMillis()
	val start = end - TimeUnit.SECONDS.toMillis(10)
	val stats = getUsageStatsManager(context)?.queryUsageStats(
			UsageStatsManager.INTERVAL_DAILY, start, end)

	return stats?.isNotEmpty() ?: false
}

fun hasShownUsageStatsPrompt(context: Context) =
		context.lastUsageStatsAccessPermissionTime != 0L

/**
 * With overlay permission the main screen opens. Without it, onboarding opens only once the
 * onboarding cycle has passed since the last reminder time; otherwise the call only logs.
 */
fun openStartScreen(context: Context) {
	if (canDrawOverlays(context)) {
		Logger.log("Starting new MainActivity")
		// NEW_TASK lets this start from a context that is not an activity.
		context.startActivity(context.intentFor<MainActivity>().apply {
			addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		})
	} else {
		// With the default reminder time of 0 the difference equals the current epoch time, so
		// onboarding opens unless the cycle is longer.
		val timeSinceLastReminder = System.currentTimeMillis() - context.lastLockScreenReminderTime
		if (timeSinceLastReminder >= getOnboardingCycleMillis()) {
			Logger.log("Starting new OnBoardingActivity")
			context.startActivity(context.intentFor<OnBoardingActivity>().apply {
				addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			})
		} else {
			Logger.log("Cannot draw overlays and not enough time has passed to remind user")
		}
	}
}

fun createIntentFilter(vararg actions: String) = IntentFilter().apply {
	actions.forEach { addAction(it) }
}
/**
 * Empty in 24-hour mode, so callers can append it in every case.
 */
fun getAmPm(context: Context, time: Long) = if (DateFormat.is24HourFormat(context)) "" else DateFormat.format("a", time).toString()

/**
 * For 14:05, 24-hour mode gives 14:05 and 12-hour mode gives 2:05, with getAmPm supplying the PM
 * part.
 */
fun formatTime(context: Context, time: Long): String =
		if (DateFormat.is24HourFormat(context)) {
			DateFormat.format("HH:mm", time)
		} else {
			DateFormat.format("h:mm", time)
		}.toString()

/**
 * Any parse failure falls back to the current time instead of throwing.
 */
fun getLastSeenDate(context: Context): Date {
	return try {
		currentTimeFormatter.parse(context.lastSeenDateString)
	} catch (e: Exception) {
		Calendar.getInstance().time
	}
}

fun getDisplayMetrics(context: Context): DisplayMetrics {
	val metrics = DisplayMetrics()

	context.windowManager.defaultDisplay.run {
		@Suppress("DEPRECATION")
		getMetrics(metrics)
	}

	return metrics
}

fun getDisplaySize(context: Context): Point {
	return context.windowManager.defaultDisplay.run {
		val size = Point()

		getSize(size)

		size
	}
}

// PackageInfo helper methods
fun isSystemApp(context: Context): Boolean {
	// Masks to the two system bits; either one set gives true.
	val appFlags = context.applicationInfo.flags
	return (appFlags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0
}

fun getVersionName(context: Context): String {
	return context.packageManager.getPackageInfo(context.packageName, 0).versionName
}

/**
 * Takes the last dot-separated part and drops anything after a dash. For example, 2.3.41-beta
 * gives 41; a non-numeric remainder makes toInt throw NumberFormatException.
 */
fun getVersionCode(context: Context): Int {
	val versionName = getVersionName(context)
	return versionName.substringAfterLast(".").substringBefore("-").toInt()
}

/****************************************
 * WIFI INFO
 ****************************************/
fun isWifiConnected(context: Context): Boolean {
	// Wi-Fi must be enabled and the RSSI must map to a non-zero bucket out of five levels (0 to
	// 4). Missing connection info uses RSSI 0.
	val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
	return wifiManager.isWifiEnabled
			&& WifiManager.calculateSignalLevel(
			wifiManager.connectionInfo?.rssi ?: 0, 5) != 0
}

fun isOnline(context: Context): Boolean {
	return ConnectivityUtils.isAnyNetworkConnected(context)
}

/****************************************
 * NOTIFICATION
 ****************************************/
fun createNotificationBuilder(context: Context, @StringRes channelId: Int, @StringRes channelName: Int): NotificationCompat.Builder {
	// On API 26+ the channel is registered before use, with default importance and its name as
	// description. The builder takes the channel id on every version.
	val id = context.getString(channelId)
	val name = context.getString(channelName)
	return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT).apply {
			this.description = name
			context.notificationManager.createNotificationChannel(this)
		}

		NotificationCompat.Builder(context, id)
	} else {
		@Suppress("DEPRECATION")
		NotificationCompat.Builder(context, id)
	}
}
