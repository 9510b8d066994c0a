package com.valnevio.lockscreen.lite.views

import android.content.Context
import android.widget.TextView

/**
 * The TextView of the app's dialogs, onboarding, browser bar and tiles; callers style it.
 */
class StyledTextView(context: Context) : TextView(context)
