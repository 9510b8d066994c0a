package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.app.Activity

/**
 * Contract for screens that can request a permission or open its settings page.
 */
interface PermissionHost {
    val activity: Activity
    fun requestPermission(permission: PermissionType)
    fun openPermissionSettings(permission: PermissionType)
}
