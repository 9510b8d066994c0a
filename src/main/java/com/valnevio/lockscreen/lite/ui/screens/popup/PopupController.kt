/*
 * Shows a list of PopupItem entries next to an anchor view and reports which one is clicked. The
 * secondary constructor packs the items and the anchor's screen position and size into the args
 * bundle, and both are read back from args whenever they are needed. A tap on the background pops
 * this controller. A tap on an item notifies the target controller if it implements
 * PopupSelectionListener, then pops. Before the next draw, the items container is moved beside the
 * anchor.
 */
package com.valnevio.lockscreen.lite.ui.screens.popup

import android.os.Bundle
import android.view.View
import com.valnevio.lockscreen.lite.helpers.getDisplaySize
import com.valnevio.lockscreen.lite.helpers.onNextPreDraw
import com.valnevio.lockscreen.lite.ui.screens.AnkoScreen

class PopupController(extras: Bundle? = null) : AnkoScreen<PopupUi>(extras) {

    constructor(items: List<PopupItem>, anchor: View) : this(createArgs(items, anchor))

    override fun createUi() = PopupUi(popupItems)

    private val popupItems: List<PopupItem> get() = args.getParcelableArrayList(KEY_POPUP_ITEMS)

    private fun getAnchorCoordinates(): ViewCoordinates = args.getParcelable(KEY_ANCHOR_COORDINATES)

    override fun onViewCreated() {
        super.onViewCreated()

        val onClose: (View) -> Unit = {
            router.popCurrentController()
        }

        ui.backgroundView.setOnClickListener(CallbackClickListener(onClose))

        val itemsContainer = ui.itemsContainer
        // Each lambda captures its own index, so child i is paired with popupItems[i] by position.
        for (index in 0 until itemsContainer.childCount) {
            // Notifies a PopupSelectionListener with the clicked item and closes the popup.
            val onItemClick: (View) -> Unit = {
                (targetController as? PopupSelectionListener)?.onItemSelected(popupItems[index])
                router.popCurrentController()
            }
            itemsContainer.getChildAt(index).setOnClickListener(CallbackClickListener(onItemClick))
        }

        // x, y, width and height here belong to the container, read once it is laid out. Example:
        // display width 1080, anchor x 900, anchor width 100 and popup width 200 give 900 + 100 +
        // 200 = 1300 > 1080, so x = 900 + 100 - 200 = 800.
        ui.itemsContainer.onNextPreDraw {
            val displaySize = getDisplaySize(this.context)
            x = if (getAnchorCoordinates().x + getAnchorCoordinates().width + width > displaySize.x) {
                // Not enough room on the right: end at the anchor's right edge.
                (getAnchorCoordinates().x + getAnchorCoordinates().width - width).toFloat()
            } else {
                // Start at the anchor's right edge.
                (getAnchorCoordinates().x + getAnchorCoordinates().width).toFloat()
            }
            y = if (getAnchorCoordinates().y + getAnchorCoordinates().height + height > displaySize.y) {
                // Not enough room below: end at the anchor's bottom edge.
                (getAnchorCoordinates().y + getAnchorCoordinates().height - height).toFloat()
            } else {
                // Start at the anchor's bottom edge.
                (getAnchorCoordinates().y + getAnchorCoordinates().height).toFloat()
            }
        }
    }

    companion object {
        private const val KEY_POPUP_ITEMS = "key_popup_items"
        private const val KEY_ANCHOR_COORDINATES = "key_parent_coordinates"

        private fun createArgs(items: List<PopupItem>, anchor: View) = Bundle().apply {
            putParcelableArrayList(KEY_POPUP_ITEMS, ArrayList(items))

            // Save an anchor coordinates.
            val coordinates = IntArray(2)
            // Fills the array with the screen x and y of the anchor's top-left corner.
            anchor.getLocationOnScreen(coordinates)
            putParcelable(KEY_ANCHOR_COORDINATES, ViewCoordinates(coordinates[0], coordinates[1],
                    anchor.width, anchor.height))
        }
    }
}
