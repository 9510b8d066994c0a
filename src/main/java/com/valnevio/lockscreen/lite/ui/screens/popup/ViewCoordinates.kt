/*
 * Carries an anchor's screen position and size through a Bundle so that PopupController can place
 * its popup. The values are written and read as four ints in the fixed order x, y, width, height.
 * Changing that order on only one side would swap the values.
 */
package com.valnevio.lockscreen.lite.ui.screens.popup

import android.os.Parcel
import android.os.Parcelable

/**
 * It is data class that defines position and dimensions of some rectangle view.
 */
data class ViewCoordinates(val x: Int, val y: Int,
                           val width: Int, val height: Int) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(),
            parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(x)
        parcel.writeInt(y)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ViewCoordinates> {
        override fun createFromParcel(parcel: Parcel) = ViewCoordinates(parcel)

        override fun newArray(size: Int) = arrayOfNulls<ViewCoordinates>(size)
    }
}
