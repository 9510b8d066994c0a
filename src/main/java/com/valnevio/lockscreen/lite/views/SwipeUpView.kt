package com.valnevio.lockscreen.lite.views

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Strip at the bottom of the lock screen: a finger moved upward by more than the touch slop calls
 * the listener when it lifts.
 */
class SwipeUpView(context: Context) : FrameLayout(context) {
    private var swipeListener: (() -> Unit)? = null
    private var downY = 0f

    fun setOnSwipeListener(listener: (() -> Unit)?) {
        swipeListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_UP -> if (downY - event.y > ViewConfiguration.get(context).scaledTouchSlop) {
                swipeListener?.invoke()
            }
        }
        return true
    }
}
