package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.app.Activity

/**
 * Contract for screens that SettingsPermissionRequestHandler tells whether a permission was
 * granted or, after a grant, revoked.
 */
interface PermissionHost {
    val activity: Activity
    fun onPermissionGranted(permission: PermissionType)
    fun onPermissionRevoked(permission: PermissionType)
}
