// Stand-in for Anko 0.10.8's anko-sdk25-listeners (org.jetbrains.anko.sdk25.listeners.onClick).
package org.jetbrains.anko.sdk25.listeners

import android.view.View

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener(l)
