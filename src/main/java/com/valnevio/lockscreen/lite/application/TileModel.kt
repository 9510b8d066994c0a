/*
 * Parcelable tile description that is passed between components, for example in the notification
 * service's work intent. Fields are written and read in the same order; appId is the only nullable
 * string, and isRecommended travels as an int where 1 means true.
 */
package com.valnevio.lockscreen.lite.application

import android.os.Parcel
import android.os.Parcelable

class TileModel(
    val name: String,
    val imageUrl: String,
    val clickUrl: String,
    val appId: String?,
    val isRecommended: Boolean = false
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order. A null in any of the first three strings throws
     * here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() == 1
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeString(clickUrl)
        parcel.writeString(appId)
        parcel.writeInt(if (isRecommended) {
            1
        } else {
            0
        })
    }

    override fun toString(): String {
        return "TileModel(name='$name', imageUrl='$imageUrl', clickUrl='$clickUrl', appId=$appId, isRecommended=$isRecommended)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that the Android framework finds it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<TileModel> {
        override fun createFromParcel(parcel: Parcel): TileModel {
            return TileModel(parcel)
        }

        override fun newArray(size: Int): Array<TileModel?> {
            return arrayOfNulls(size)
        }
    }
}
