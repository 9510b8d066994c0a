/*
 * Merges three LiveData sources into one that recomputes from the latest value of each whenever
 * any source emits.
 */
package com.valnevio.lockscreen.lite.helpers

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData

fun <R, A, B, C> combineLiveData(
        firstLiveData: LiveData<A>,
        secondLiveData: LiveData<B>,
        thirdLiveData: LiveData<C>,
        combine: (a: A, b: B, c: C) -> R): LiveData<R> {

	var valueA: A? = null
	var valueB: B? = null
	var valueC: C? = null

	val liveDataMerger = MediatorLiveData<R>()

	fun combineLatest() {
		val currentA = valueA
		val currentB = valueB
		val currentC = valueC

		// Nothing is emitted until all three sources have delivered non-null values. A later null
		// from any source blocks output until that source emits a value again.
		if (currentA != null && currentB != null && currentC != null) {
			liveDataMerger.value = combine(currentA, currentB, currentC)
		}
	}

	liveDataMerger.addSource(firstLiveData) {
		valueA = it
		combineLatest()
	}

	liveDataMerger.addSource(secondLiveData) {
		valueB = it
		combineLatest()
	}

	liveDataMerger.addSource(thirdLiveData) {
		valueC = it
		combineLatest()
	}

	return liveDataMerger
}
