/*
 * Delegates a nullable String property on a Context to the default shared preferences, returning
 * defaultValue, which is null unless given, when name is absent.
 */
package com.valnevio.lockscreen.lite.application

import android.content.Context
import android.preference.PreferenceManager
import timber.log.Timber
import kotlin.reflect.KProperty

class StringPreference(private val name: String, private val defaultValue: String? = null) {
    operator fun getValue(thisRef: Context, property: KProperty<*>): String? {
        return PreferenceManager.getDefaultSharedPreferences(thisRef).getString(name, defaultValue)
    }

    operator fun setValue(thisRef: Context, property: KProperty<*>, value: String?) {
        PreferenceManager.getDefaultSharedPreferences(thisRef).edit().apply {
            Timber.d("Writing $value to ${property.name}")
            // Putting null removes the key from SharedPreferences, so the next read falls back to
            // defaultValue.
            putString(name, value)
            apply()
        }
    }
}
