package com.valnevio.lockscreen.lite.helpers

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
import android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
import org.jetbrains.anko.keyguardManager

fun Activity.showOverlay(view: View) {
    // removeView in hideOverlay must get this same view, since removing a view that was never
    // added throws.
    windowManager.addView(view, createOverlayParams())
    view.setImmersive()
}

fun Activity.hideOverlay(view: View) {
    windowManager.removeView(view)
}

fun Activity.finishActivity() {
    // finishAndRemoveTask exists from API 21 and also drops the task from recents. Older versions
    // only finish the activity.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        this.finishAndRemoveTask()
    } else {
        finish()
    }
}

// Returns true if the keyguard is locked or secured
fun Activity.isDeviceLocked(): Boolean {
    return keyguardManager.isKeyguardLocked || keyguardManager.isKeyguardSecure
}

// Returns the duration of animations
fun getAnimDuration(): Long {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 0 else 400
}

// Asks the system to dismiss the keyguard while the device is locked
fun Activity.dismissKeyguard() {
    if (isDeviceLocked()) {
        // requestDismissKeyguard exists from API 26. Below that, the window flag asks the system
        // to dismiss the keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(FLAG_DISMISS_KEYGUARD)
        }
    }
}

private fun createOverlayParams(): WindowManager.LayoutParams {
    /**
     * FLAG_LAYOUT_IN_SCREEN =          place the window within the entire screen
     * FLAG_LAYOUT_NO_LIMITS =          allow the window to extend outside the screen
     * FLAG_FULLSCREEN =                hide all screen decorations
     * FLAG_SHOW_WHEN_LOCKED =          display window when locked
     */
    val flags = FLAG_LAYOUT_IN_SCREEN or FLAG_LAYOUT_NO_LIMITS or
            FLAG_FULLSCREEN or FLAG_SHOW_WHEN_LOCKED

    return WindowManager.LayoutParams().apply {

        // From API 26, app overlays must use TYPE_APPLICATION_OVERLAY. Older versions use
        // TYPE_SYSTEM_ERROR so the window sits above the keyguard.
        this.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
        }

        // Pixels the view leaves undrawn stay see-through.
        this.format = PixelFormat.TRANSPARENT

        // Override defaults to do full screen
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT

        // Force portrait mode
        this.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        this.flags = flags
    }
}
