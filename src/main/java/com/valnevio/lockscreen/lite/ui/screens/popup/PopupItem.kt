/*
 * A Parcelable pair of an id and a title string resource, so popup items can travel in a Bundle.
 * The Parcel constructor reads the two ints in the order that writeToParcel writes them.
 */
package com.valnevio.lockscreen.lite.ui.screens.popup

import android.os.Parcel
import android.os.Parcelable

data class PopupItem(val id: Int, val titleResource: Int) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(titleResource)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PopupItem> {
        override fun createFromParcel(parcel: Parcel) = PopupItem(parcel)

        override fun newArray(size: Int) = arrayOfNulls<PopupItem>(size)
    }
}
