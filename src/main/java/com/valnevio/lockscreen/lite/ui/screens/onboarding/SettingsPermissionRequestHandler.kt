/*
 * Asks for one settings-screen permission and reports the outcome to a PermissionHost.
 * requestPermission reports an existing grant at once. Otherwise it opens the settings screen for
 * a result and polls once a second. The poll, also run on a matching activity result, finishes the
 * settings activity and calls onPermissionGranted or onPermissionRevoked. After that callback the
 * host is cleared, so later polls and requests do nothing, and ON_DESTROY does the same cleanup.
 */
package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

class SettingsPermissionRequestHandler(
  private var host: PermissionHost?,
  private val settingsPermission: PermissionType
) : LifecycleObserver {

  private var waitingForResult = false
  /**
   * Records that a grant was seen, so a later failed check counts as a revoke instead of still
   * waiting.
   */
  private var permissionGranted = false

  /**
   * Uses the main looper, so polls run on the UI thread alongside the activity callbacks.
   */
  private val handler by lazy { Handler(Looper.getMainLooper()) }

  // Checks the permission state and keeps polling once a second until it is resolved
  private val pollRunnable = Runnable {
    val currHost = host ?: return@Runnable

    // Grant is checked first. A previous grant that no longer holds is treated as revoked.
    // Anything else schedules another check.
    when {
      settingsPermission.isGranted(currHost.activity) -> {
        permissionGranted = true
        stopPolling()
        closeSettingsScreen()
        currHost.onPermissionGranted(settingsPermission)
        host = null
      }
      permissionGranted -> {
        closeSettingsScreen()
        currHost.onPermissionRevoked(settingsPermission)
        stopPolling()
        host = null
      }
      else -> startPolling()
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun unRegister() {
    // Runs before host is cleared, since closeSettingsScreen reaches the activity through host.
    closeSettingsScreen()
    stopPolling()
    host = null
  }

  fun handleActivityResult(requestCode: Int) {
    if (requestCode == settingsPermission.requestCode) {
      pollRunnable.run()
    }
  }

  @SuppressLint("InlinedApi")
  fun requestPermission() {
    val currHost = host ?: return

    waitingForResult = true

    if (settingsPermission.isGranted(currHost.activity)) {
      permissionGranted = true
      closeSettingsScreen()
      stopPolling()
      currHost.onPermissionGranted(settingsPermission)
    } else {
      currHost.activity.startActivityForResult(
        settingsPermission.buildSettingsIntent(
          currHost.activity
        ), settingsPermission.requestCode
      )
      startPolling()
    }
  }

  private fun startPolling() {
    waitingForResult = true
    // Reposts the check after 1000 ms; pollRunnable calls this again until the permission is
    // resolved.
    handler.postDelayed(pollRunnable, TimeUnit.SECONDS.toMillis(1))
  }

  private fun stopPolling() {
    waitingForResult = false
    handler.removeCallbacks(pollRunnable)
  }

  private fun closeSettingsScreen() {
    host?.activity?.finishActivity(settingsPermission.requestCode)
  }

}
