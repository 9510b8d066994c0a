// Stand-in for Anko 0.10.8's org.jetbrains.anko.custom.ankoView: builds a view with factory, runs
// init on it and adds it to this ViewManager (a ViewGroup or an AnkoContext).
package org.jetbrains.anko.custom

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext

inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val context = when (this) {
        is ViewGroup -> context
        is AnkoContext<*> -> ctx
        else -> throw IllegalArgumentException("$this is not a ViewGroup or an AnkoContext")
    }
    val view = factory(if (theme == 0) context else ContextThemeWrapper(context, theme))
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}
