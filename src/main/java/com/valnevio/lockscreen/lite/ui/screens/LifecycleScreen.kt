/*
 * Base controller that logs each lifecycle step with the instance hash and forwards the
 * post-create-view callback to an overridable onViewCreated hook. It also hands the controller to
 * LeakCanary's ref watcher once the controller is gone. onChangeEnded records whether the last
 * change was an exit. If the controller is already destroyed by then, it is watched at once;
 * otherwise onDestroy watches it later, but only when the recorded change was an exit.
 */
package com.valnevio.lockscreen.lite.ui.screens

import android.os.Bundle
import android.view.View
import timber.log.Timber
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.archlifecycle.LifecycleController
import com.squareup.leakcanary.LeakCanary

abstract class LifecycleScreen(bundle: Bundle? = null) : LifecycleController(bundle) {
    private var hasExited: Boolean = false

    init {
        Timber.d("init block ${this.hashCode()}")

        // The listener runs after onCreateView returns, so onViewCreated in subclasses can use the
        // views built there.
        addLifecycleListener(object : Controller.LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) {
                this@LifecycleScreen.onViewCreated()
            }
        })
    }

    protected open fun onViewCreated() {
        Timber.d("onViewCreated ${this.hashCode()}")
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)

        // An enter change resets the flag to false, so only the most recent change decides what
        // onDestroy does.
        hasExited = !changeType.isEnter

        if (isDestroyed) {
            LeakCanary.installedRefWatcher().watch(this)
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        Timber.d("onAttach ${this.hashCode()}")
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        Timber.d("onDetach ${this.hashCode()}")
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)

        Timber.d("onDestroyView ${this.hashCode()}")
    }

    override fun onDestroy() {
        super.onDestroy()

        Timber.d("onDestroy ${this.hashCode()}")

        // The null-safe call skips the call when installedRefWatcher() returns null, unlike the plain call above.
        if (hasExited) {
            LeakCanary.installedRefWatcher()?.watch(this)
        }
    }
}
