/*
 * Sends the user to the usage-access permission request on creation. It returns to MainActivity
 * when the permission handler reports a grant or a revoke, or when the activity resumes a second
 * time. A grant or a revoke also refreshes UsageAccessLiveData first.
 */
package com.valnevio.lockscreen.lite.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import timber.log.Timber
import com.valnevio.lockscreen.lite.helpers.UsageAccessLiveData
import com.valnevio.lockscreen.lite.helpers.finishActivity
import com.valnevio.lockscreen.lite.ui.screens.onboarding.PermissionHost
import com.valnevio.lockscreen.lite.ui.screens.onboarding.PermissionType
import com.valnevio.lockscreen.lite.ui.screens.onboarding.SettingsPermissionRequestHandler
import org.jetbrains.anko.intentFor

class UsageStatsPermissionActivity : Activity(), PermissionHost {
    private val permissionHandler = SettingsPermissionRequestHandler(this, PermissionType.USAGE_STATS)
    /**
     * Example: the onResume right after onCreate only clears this flag; the one after coming back
     * from the request returns to MainActivity.
     */
    private var firstResume = true

    override val activity: Activity get() = this

    override fun onPermissionGranted(permission: PermissionType) {
        // Both grant and revoke refresh the shared usage-access state before leaving, so observers
        // see the new value.
        UsageAccessLiveData.refreshUsageAccess()
        returnToMain()
    }

    override fun onPermissionRevoked(permission: PermissionType) {
        UsageAccessLiveData.refreshUsageAccess()
        returnToMain()
    }

    private fun returnToMain() {
        finishActivity()
        val intent = intentFor<MainActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionHandler.requestPermission()
        Timber.d("onCreate")
    }

    override fun onResume() {
        super.onResume()
        // Return to the HomeScreen, no reason to stay here.
        if (!firstResume) returnToMain()
        firstResume = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is passed on; the result code and data are not used here.
        permissionHandler.handleActivityResult(requestCode)
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        super.onDestroy()
    }
}
