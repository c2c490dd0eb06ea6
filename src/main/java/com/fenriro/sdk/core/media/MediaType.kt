/*
 * Sends the enum through a Parcel as its constant name and restores it with valueOf. A parcel
 * therefore reads back correctly only while the constant names stay unchanged.
 */
package com.fenriro.sdk.core.media

import android.os.Parcel
import android.os.Parcelable

/**
 * Enum class used to specify the type of media for gallery data sources.
 */
enum class MediaType : Parcelable {
    Video, Image, All;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    class Creator : Parcelable.Creator<MediaType> {
        /**
         * A null string fails requireNotNull, and an unknown name makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(requireNotNull(parcel.readString()))
        override fun newArray(size: Int) = arrayOfNulls<MediaType>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaType> = Creator()
    }
}
