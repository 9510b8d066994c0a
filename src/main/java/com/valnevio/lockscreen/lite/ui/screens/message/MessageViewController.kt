/*
 * Shows a MessageLayout as a transient screen that closes itself two seconds after being attached,
 * or as soon as it is tapped. The message resource ID travels in the args Bundle, so the screen
 * can be rebuilt from its args alone.
 */
package com.valnevio.lockscreen.lite.ui.screens.message

import android.os.Bundle
import android.os.Handler
import android.support.annotation.StringRes
import android.view.View
import android.view.ViewGroup
import com.valnevio.lockscreen.lite.ui.screens.AnkoScreen
import org.jetbrains.anko.AnkoComponent
import java.util.concurrent.TimeUnit

class MessageViewController @JvmOverloads constructor(args: Bundle? = null) : AnkoScreen<AnkoComponent<ViewGroup>>(args) {
    private val handler: Handler = Handler()
    // Closes the message screen; run on tap or automatically after a delay
    private val dismissRunnable: Runnable = Runnable { router.popCurrentController() }

    /**
     * The key must match the one read in createUi; without it the layout receives the default 0.
     */
    constructor(@StringRes messageResId: Int) : this(Bundle().apply {
        putInt("messages_view_controller_message_res_id", messageResId)
    })

    override fun createUi(): MessageLayout {
        return MessageLayout(args.getInt("messages_view_controller_message_res_id", 0))
    }

    override fun onViewCreated() {
        val view = (ui as MessageLayout).root
        view.setOnClickListener { router.popCurrentController() }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        handler.postDelayed(dismissRunnable, TimeUnit.SECONDS.toMillis(2))
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        // Removing the pending dismissal on detach keeps it from later popping whatever controller
        // is current, including after a tap has already popped this one.
        handler.removeCallbacks(dismissRunnable)
    }
}
