package com.valnevio.lockscreen.lite.views

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.valnevio.lockscreen.lite.helpers.hideKeyboard

/**
 * One-line search field: the keyboard's search action hides the keyboard and hands the text to the
 * listener.
 */
class SearchEditText(context: Context) : EditText(context) {
    private var searchListener: ((String) -> Unit)? = null

    init {
        setSingleLine(true)
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also {
                if (it) {
                    hideKeyboard()
                    searchListener?.invoke(text.toString())
                }
            }
        }
    }

    fun setSearchListener(listener: ((String) -> Unit)?) {
        searchListener = listener
    }
}
