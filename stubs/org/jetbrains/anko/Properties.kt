// Stand-in for Anko 0.10.8's view properties and helpers (org.jetbrains.anko, not served here).
// The setters have no getter, as in Anko: reading one throws.
package org.jetbrains.anko

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)

var View.padding: Int
    get() = noGetter()
    set(v) = setPadding(v, v, v, v)
var View.verticalPadding: Int
    get() = noGetter()
    set(v) = setPadding(paddingLeft, v, paddingRight, v)
var View.horizontalPadding: Int
    get() = noGetter()
    set(v) = setPadding(v, paddingTop, v, paddingBottom)
var View.topPadding: Int
    get() = noGetter()
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)
var View.bottomPadding: Int
    get() = noGetter()
    set(v) = setPadding(paddingLeft, paddingTop, paddingRight, v)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = noGetter()
    set(v) = setMargins(v, v, v, v)
var ViewGroup.MarginLayoutParams.verticalMargin: Int
    get() = noGetter()
    set(v) {
        topMargin = v
        bottomMargin = v
    }

var View.backgroundColorResource: Int
    get() = noGetter()
    set(v) = setBackgroundColor(context.resources.getColor(v, context.theme))
var View.backgroundResource: Int
    get() = noGetter()
    set(v) = setBackgroundResource(v)
var ImageView.imageResource: Int
    get() = noGetter()
    set(v) = setImageResource(v)
var TextView.textResource: Int
    get() = noGetter()
    set(v) = setText(v)
var TextView.textColor: Int
    get() = noGetter()
    set(v) = setTextColor(v)
var TextView.textColorResource: Int
    get() = noGetter()
    set(v) = setTextColor(context.resources.getColor(v, context.theme))
var TextView.singleLine: Boolean
    get() = noGetter()
    set(v) = setSingleLine(v)
var TextView.lines: Int
    get() = noGetter()
    set(v) = setLines(v)

/** Runs f on this view and, for a ViewGroup, on every descendant. */
fun <T : View> T.applyRecursively(f: (View) -> Unit): T {
    fun apply(view: View) {
        f(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) apply(view.getChildAt(i))
    }
    apply(this)
    return this
}

/**
 * This stub has no range check on alpha, unlike Anko, which requires 0..255. Here, out-of-range
 * bits spill past the top: 0x100 shl 24 overflows to 0, so the result is fully transparent rather
 * than an error.
 */
fun Int.withAlpha(alpha: Int): Int = this and 0x00FFFFFF or (alpha shl 24)

/**
 * Takes no extras, unlike Anko's intentFor, whose vararg pairs become the intent's extras.
 */
inline fun <reified T : Any> Context.intentFor(): Intent = Intent(this, T::class.java)

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager
val Context.keyguardManager: KeyguardManager
    get() = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/** Only the value types the app passes: String, Int, Long and Boolean. */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle = Bundle().apply {
    for ((key, value) in params) when (value) {
        null -> putString(key, null)
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Boolean -> putBoolean(key, value)
        else -> throw IllegalArgumentException("Unsupported bundle value type ${value.javaClass} for $key")
    }
}

/** Opens url in the browser; false when no activity handles it. */
fun Context.browse(url: String, newTask: Boolean = false): Boolean = try {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        if (newTask) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    })
    true
} catch (e: ActivityNotFoundException) {
    false
}
