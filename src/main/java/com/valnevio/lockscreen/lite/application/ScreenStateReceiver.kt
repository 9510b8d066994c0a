/*
 * Broadcast receiver that reacts to screen-off by recording the lock time and opening the start
 * screen. User-present and screen-on are accepted but do nothing, and any other action is only
 * logged.
 */
package com.valnevio.lockscreen.lite.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valnevio.lockscreen.lite.helpers.lastDeviceLockTime
import com.valnevio.lockscreen.lite.helpers.openStartScreen
import timber.log.Timber

class ScreenStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        intent?.also { 
            Timber.d("received action: ${intent.action}")

            when (intent.action) {
                Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_ON -> {

                }
                Intent.ACTION_SCREEN_OFF -> {
                    context?.let {
                        // Stored in milliseconds since the epoch, before the start screen is
                        // opened.
                        it.lastDeviceLockTime = System.currentTimeMillis()
                        openStartScreen(it)
                    }
                }
                else -> {
                    Timber.d("Unknown action: ${it.action}")
                }
            }
        }
    }

    companion object {
        /**
         * Holds exactly the three actions that the when branches above name.
         */
        val ACTIONS = arrayOf(Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF)
    }

}
