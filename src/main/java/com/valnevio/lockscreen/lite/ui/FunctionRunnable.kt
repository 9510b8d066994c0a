package com.valnevio.lockscreen.lite.ui

/*
    Adapts a Kotlin function to Runnable.
 */
class FunctionRunnable(private val function: () -> Unit): Runnable {
    /**
     * Each run() invokes the wrapped function again; exceptions it throws reach the caller.
     */
    override fun run() = function.invoke()
}
