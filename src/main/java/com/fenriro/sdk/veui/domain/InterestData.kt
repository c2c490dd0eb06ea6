/*
 * Wraps one interest string as a Parcelable that is written as a single string and read back from
 * the same position, with readString()!! throwing if that string is null.
 */
package com.fenriro.sdk.veui.domain

import android.os.Parcel
import android.os.Parcelable

data class InterestData(val interest : String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(interest)
    }

    companion object CREATOR : Parcelable.Creator<InterestData> {
        override fun createFromParcel(parcel: Parcel): InterestData {
            return InterestData(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<InterestData?> {
            return arrayOfNulls(size)
        }
    }
}
