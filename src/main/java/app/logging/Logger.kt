package app.logging

import timber.log.Timber

/**
 * The app's logger, on top of Timber's planted trees.
 */
object Logger {
    fun log(message: String) = Timber.d(message)

    fun error(message: String) = Timber.e(message)
}
