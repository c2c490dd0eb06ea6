/*
 * Describes how a video is scaled into its frame, and both variants can be put in a Parcel.
 * CenterCrop is a singleton with a hand-written CREATOR that writes and reads one int.
 * CenterInside uses @Parcelize and carries a background type.
 */
package com.fenriro.sdk.ve.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class VideoScaleType : Parcelable {

    object CenterCrop : VideoScaleType() {
        @JvmField
        val CREATOR: Parcelable.Creator<CenterCrop> = object : Parcelable.Creator<CenterCrop> {
            override fun createFromParcel(source: Parcel): CenterCrop {
                // Reads and discards the int written by writeToParcel to keep the parcel position
                // aligned, then returns the shared singleton.
                source.readInt()
                return CenterCrop
            }

            override fun newArray(size: Int): Array<CenterCrop?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Must stay paired with the readInt in createFromParcel.
            dest.writeInt(1)
        }
    }

    @Parcelize
    data class CenterInside(val backgroundType: VideoBackgroundType) : VideoScaleType()
}
