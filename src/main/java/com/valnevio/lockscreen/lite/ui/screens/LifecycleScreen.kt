package com.valnevio.lockscreen.lite.ui.screens

import android.os.Bundle
import android.view.View
import b.a.a_2
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.a.b_2
import com.bluelinelabs.conductor.f
import com.bluelinelabs.conductor.g

abstract class LifecycleScreen(bundle: Bundle? = null) : b_2(bundle) {
    private var eventBusRegistered: Boolean = false

    init {
        a_2.a("init block ${this.hashCode()}")

        a(object : Controller.LifecycleListener() {
            override fun a(controller: Controller, view: View) {
                // Subclasses override onViewCreated rather than registering their own listener;
                // this forwards to it through the outer instance.
                this@LifecycleScreen.onViewCreated()
            }
        })
    }

    protected open fun onViewCreated() {
        a_2.a("onViewCreated ${this.hashCode()}")
    }

    override fun a(changeHandler: f, changeType: g) {
        super.a(changeHandler, changeType)

        // Recomputed on every change, not set once, so onDestroy acts on the change type seen
        // last.
        eventBusRegistered = !changeType.f

        if (m()) {
            com.b.a.a_2.a().a(this)
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        a_2.a("onAttach ${this.hashCode()}")
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        a_2.a("onDetach ${this.hashCode()}")
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)

        a_2.a("onDestroyView ${this.hashCode()}")
    }

    override fun onDestroy() {
        super.onDestroy()

        a_2.a("onDestroy ${this.hashCode()}")

        // The null-safe call skips the call when a() returns null, unlike the plain call above.
        if (eventBusRegistered) {
            com.b.a.a_2.a()?.a(this)
        }
    }
}
