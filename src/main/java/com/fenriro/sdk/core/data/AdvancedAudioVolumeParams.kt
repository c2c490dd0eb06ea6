/*
 * Carries two volume levels, each with an availability flag, across Android Parcel boundaries.
 * writeToParcel writes four ints in a fixed order, and createFromParcel reads them back in that
 * same order.
 */
package com.fenriro.sdk.core.data

import android.os.Parcel
import android.os.Parcelable

data class AdvancedAudioVolumeParams(
    val originalVolume: Int,
    val originalAvailable: Boolean,
    val additionalVolume: Int,
    val additionalAvailable: Boolean
) : Parcelable {

    override fun describeContents(): Int =
        0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.run {
            writeInt(originalVolume)
            // Booleans travel as ints, 1 or 0, and reading treats any nonzero value as true. The
            // field order here must match createFromParcel exactly.
            writeInt(if (originalAvailable) 1 else 0)
            writeInt(additionalVolume)
            writeInt(if (additionalAvailable) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<AdvancedAudioVolumeParams> {
        override fun createFromParcel(parcel: Parcel): AdvancedAudioVolumeParams {
            return AdvancedAudioVolumeParams(
                originalVolume = parcel.readInt(),
                originalAvailable = parcel.readInt() != 0,
                additionalVolume = parcel.readInt(),
                additionalAvailable = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AdvancedAudioVolumeParams?> =
            arrayOfNulls(size)
    }
}
