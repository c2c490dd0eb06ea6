/*
 * Carries a text, its link and its start and end times in milliseconds through a Parcel, written
 * as two strings followed by two longs.
 */
package com.fenriro.sdk.ve.flow.export

import android.os.Parcel
import android.os.Parcelable

data class TextLinkData(
    val text: String,
    val link: String,
    val startTimeMs: Long,
    val endTimeMs: Long,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeString(link)
        out.writeLong(startTimeMs)
        out.writeLong(endTimeMs)
    }

    class Creator : Parcelable.Creator<TextLinkData> {
        /**
         * Reads must follow the write order exactly, since swapping the two strings or the two
         * longs would silently exchange their values.
         */
        override fun createFromParcel(parcel: Parcel) = TextLinkData(
            text = parcel.readString()!!,
            link = parcel.readString()!!,
            startTimeMs = parcel.readLong(),
            endTimeMs = parcel.readLong(),
        )

        override fun newArray(size: Int): Array<TextLinkData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextLinkData> = Creator()
    }
}
