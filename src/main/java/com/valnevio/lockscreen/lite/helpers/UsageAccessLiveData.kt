/*
 * Holds one app-wide usage-access flag. It is rechecked on each activation and on
 * refreshUsageAccess, and the result arrives posted rather than at once.
 */
package com.valnevio.lockscreen.lite.helpers

import android.arch.lifecycle.LiveData
import com.valnevio.lockscreen.lite.application.AppProvider

object UsageAccessLiveData : LiveData<Boolean>() {
	override fun onActive() {
		super.onActive()
		postValue(hasUsageStatsAccess(AppProvider.application))
	}

	fun refreshUsageAccess() {
		postValue(hasUsageStatsAccess(AppProvider.application))
	}
}
