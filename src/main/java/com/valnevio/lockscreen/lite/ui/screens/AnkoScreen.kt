/*
 * Builds a controller's view from an Anko component supplied by createUi, and keeps that component
 * in ui until the controller is destroyed.
 */
package com.valnevio.lockscreen.lite.ui.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import timber.log.Timber
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

abstract class AnkoScreen<T : AnkoComponent<ViewGroup>>(bundle: Bundle? = null) : LifecycleScreen(bundle) {

    // Released again when the controller is destroyed
    protected var ui: T by ReleasableDelegate(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {

        Timber.d("onCreateView ${this.hashCode()}")

        // Each view creation makes a new component, so ui never points at widgets of an earlier
        // view.
        ui = createUi()

        return ui.createView(AnkoContext.create(container.context, container))

    }

    abstract fun createUi(): T

}
