package com.fenriro.sdk.veui.domain

import android.os.Parcel
import android.os.Parcelable

/**
 * One answer of a quiz: its id, text and whether it is the right one.
 */
data class QuizData(val id: Long, val text: String, val isSelected: Boolean) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(text)
        out.writeInt(if (isSelected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<QuizData> {
        override fun createFromParcel(parcel: Parcel): QuizData =
            QuizData(parcel.readLong(), parcel.readString()!!, parcel.readInt() != 0)

        override fun newArray(size: Int): Array<QuizData?> = arrayOfNulls(size)
    }
}
