/*
 * Works like the Int delegate but for Long values: each read queries the default shared
 * preferences for name and falls back to defaultValue.
 */
package com.valnevio.lockscreen.lite.application

import android.content.Context
import android.preference.PreferenceManager
import timber.log.Timber
import kotlin.reflect.KProperty

class LongPreference(private val name: String, private val defaultValue: Long) {
    operator fun getValue(thisRef: Context, property: KProperty<*>): Long {
        return PreferenceManager.getDefaultSharedPreferences(thisRef).getLong(name, defaultValue)
    }

    operator fun setValue(thisRef: Context, property: KProperty<*>, value: Long) {
        PreferenceManager.getDefaultSharedPreferences(thisRef).edit().apply {
            // Logs the property name, not the storage key, and the two may differ.
            Timber.d("Writing $value to ${property.name}")
            putLong(name, value)
            apply()
        }
    }
}
