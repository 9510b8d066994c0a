package com.valnevio.lockscreen.lite.ui.screens.popup

/**
 * Selections reach this only when the target controller implements it; otherwise they are ignored.
 */
interface PopupSelectionListener {
    /**
     * This method is called when [PopupItem] is clicked.
     */
    fun onItemSelected(item: PopupItem)
}
