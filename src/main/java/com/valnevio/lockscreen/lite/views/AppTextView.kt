package com.valnevio.lockscreen.lite.views

import android.content.Context
import android.widget.TextView

/**
 * The TextView of the lock screen (time, date, greeting, swipe hint); callers style it.
 */
class AppTextView(context: Context) : TextView(context)
