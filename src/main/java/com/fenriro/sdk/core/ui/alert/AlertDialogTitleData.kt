/*
 * Holds a dialog title and its drawable icon id, and writes them to and reads them from a Parcel
 * by hand.
 */
package com.fenriro.sdk.core.ui.alert

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

data class AlertDialogTitleData(
    val title: String,
    @DrawableRes val iconResId: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes the title and then the icon id, and createFromParcel must read them in this same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(iconResId)
    }

    companion object CREATOR : Parcelable.Creator<AlertDialogTitleData> {
        override fun createFromParcel(parcel: Parcel): AlertDialogTitleData {
            // The !! holds because writeToParcel always writes the non-null title.
            return AlertDialogTitleData(parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<AlertDialogTitleData?> {
            return arrayOfNulls(size)
        }
    }
}
