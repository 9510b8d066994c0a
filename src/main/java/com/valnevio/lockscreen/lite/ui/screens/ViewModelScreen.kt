/*
 * Adds a view model to the Anko screen. When the controller gets a context, the subclass's
 * createViewModel builds it. getViewModelProvider gives a provider scoped to the hosting activity.
 */
package com.valnevio.lockscreen.lite.ui.screens

import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.ViewGroup
import timber.log.Timber
import com.bluelinelabs.conductor.Controller
import org.jetbrains.anko.AnkoComponent

abstract class ViewModelScreen<T : AnkoComponent<ViewGroup>, VM : ViewModel>(bundle: Bundle? = null) : AnkoScreen<T>(bundle) {

    /**
     * Reading this before a context is available throws, since only the listener below assigns it.
     */
    protected lateinit var viewModel: VM

    init {
        addLifecycleListener(object : Controller.LifecycleListener() {
            override fun postContextAvailable(controller: Controller, context: Context) {
                viewModel = createViewModel()

                Timber.d("Created ViewModel: $viewModel ${viewModel.hashCode()} for Controller: $controller ${controller.hashCode()}")
            }
        })
    }

    protected abstract fun createViewModel(): VM

    protected fun getViewModelProvider(): ViewModelProvider {
        // The cast requires a FragmentActivity host, so it fails when the controller has no
        // activity.
        return ViewModelProviders.of(activity as FragmentActivity)
    }
}
