/*
 * Delegates an Int property on a Context to the default shared preferences under the key name,
 * reading afresh on each access.
 */
package com.valnevio.lockscreen.lite.application

import android.content.Context
import android.preference.PreferenceManager
import timber.log.Timber
import kotlin.reflect.KProperty

class IntPreference(private val name: String, private val defaultValue: Int) {
    operator fun getValue(thisRef: Context, property: KProperty<*>): Int {
        return PreferenceManager.getDefaultSharedPreferences(thisRef).getInt(name, defaultValue)
    }

    operator fun setValue(thisRef: Context, property: KProperty<*>, value: Int) {
        PreferenceManager.getDefaultSharedPreferences(thisRef).edit().apply {
            Timber.d("Writing $value to ${property.name}")
            putInt(name, value)
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // without reporting failure.
            apply()
        }
    }
}
