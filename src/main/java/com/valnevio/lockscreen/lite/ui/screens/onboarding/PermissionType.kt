/*
 * Lists the special permissions onboarding can request. Each constant carries a request code, a
 * check for whether it is held, and an intent that opens the system settings page where the user
 * grants it. A caller can test isGranted and, when false, launch buildSettingsIntent with
 * requestCode.
 */
package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.valnevio.lockscreen.lite.helpers.canDrawOverlays
import com.valnevio.lockscreen.lite.helpers.hasUsageStatsAccess

enum class PermissionType(val requestCode: Int) {
    /**
     * Suppresses lint for settings constants that may be newer than the minimum SDK.
     */
    @SuppressLint("InlinedApi")
    OVERLAY(1234) {
        override fun isGranted(activity: Activity): Boolean {
            return canDrawOverlays(activity)
        }

        override fun buildSettingsIntent(activity: Activity): Intent {
            // The package URI opens this app's own overlay page instead of the full app list.
            return Intent(
                /* action = */ Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                /* uri    = */ Uri.parse("package:" + activity.packageName)
            ).apply {
                // REORDER_TO_FRONT brings an existing settings activity forward instead of
                // stacking a new one.
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
        }
    },

    @SuppressLint("InlinedApi")
    USAGE_STATS(1235) {
        override fun isGranted(activity: Activity): Boolean {
            return hasUsageStatsAccess(activity)
        }

        override fun buildSettingsIntent(activity: Activity): Intent {
            return Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
        }
    };

    abstract fun isGranted(activity: Activity): Boolean
    abstract fun buildSettingsIntent(activity: Activity): Intent
}
