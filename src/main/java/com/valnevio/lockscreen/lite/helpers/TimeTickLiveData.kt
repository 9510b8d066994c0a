/*
 * Emits the current time once on activation and then on each system minute tick. The receiver on
 * the application is registered only while this LiveData is observed.
 */
package com.valnevio.lockscreen.lite.helpers

import android.arch.lifecycle.LiveData
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valnevio.lockscreen.lite.application.AppProvider

class TimeTickLiveData : LiveData<Long>() {
	private val timeTickReceiver = object : BroadcastReceiver() {
		override fun onReceive(ctx: Context, intent: Intent) {
			if (intent.action == Intent.ACTION_TIME_TICK) {
				postValue(System.currentTimeMillis())
			}
		}
	}

	override fun onActive() {
		super.onActive()
		// Set at once because the tick broadcast only arrives at the next minute boundary.
		value = System.currentTimeMillis()
		AppProvider.application
				.registerReceiver(timeTickReceiver, createIntentFilter(Intent.ACTION_TIME_TICK))
	}

	/**
	 * Pairs with the registration in onActive; unregistering without it would throw.
	 */
	override fun onInactive() {
		super.onInactive()
		AppProvider.application
				.unregisterReceiver(timeTickReceiver)
	}
}
