// Stand-in for Anko 0.10.8's anko-recyclerview-v7 builder (org.jetbrains.anko.recyclerview.v7.recyclerView).
package org.jetbrains.anko.recyclerview.v7

import android.support.v7.widget.RecyclerView
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * No theme argument, unlike Anko's recyclerView.
 */
inline fun ViewManager.recyclerView(init: RecyclerView.() -> Unit): RecyclerView = ankoView({ RecyclerView(it) }, 0, init)
