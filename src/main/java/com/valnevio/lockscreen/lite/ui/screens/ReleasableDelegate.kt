/*
 * Property delegate that keeps a value only while its controller lives. A post-destroy listener
 * clears the value. Reading it while unset or after clearing throws
 * UninitializedPropertyAccessException with the property name.
 */
package com.valnevio.lockscreen.lite.ui.screens

import timber.log.Timber
import com.bluelinelabs.conductor.Controller
import kotlin.reflect.KProperty

// Holds a value that is dropped once the owning controller is destroyed
class ReleasableDelegate<T : Any>(controller: Controller) {

    private var value: T? = null

    init {
        controller.addLifecycleListener(object : Controller.LifecycleListener() {
            override fun postDestroy(controller: Controller) {
                Timber.d("Releasing Reference for $controller ${controller.hashCode()}")
                value = null
            }
        })

    }

    /**
     * A null value means either never set or already released after destroy, and both cases report
     * the property name.
     */
    operator fun getValue(thisRef: Controller, property: KProperty<*>): T = value ?: throw UninitializedPropertyAccessException(property.name)

    operator fun setValue(thisRef: Controller, property: KProperty<*>, value: T) {
        Timber.d("Setting Reference for $thisRef ${thisRef.hashCode()}")
        this.value = value
    }
}
