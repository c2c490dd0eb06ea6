/*
 * Carries the result of an export (the output video Uri, its width and height, the sound track and
 * interactive preview Uris, and the duration in milliseconds) and moves it across Android parcels
 * by hand. writeToParcel and Creator.createFromParcel must agree on one field order: Uri, int,
 * int, Uri, Uri, long.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class ExportedVideo(
        var sourceUri: Uri,
        val width: Int,
        val height: Int,
        val soundTrackUri: Uri,
        val interactivePreviewUri: Uri,
        val durationMs: Long
) : Parcelable {
    /**
     * This write order is the parcel format, so changing it here without changing createFromParcel
     * shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sourceUri, flags)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeParcelable(soundTrackUri, flags)
        parcel.writeParcelable(interactivePreviewUri, flags)
        parcel.writeLong(durationMs)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ExportedVideo> {
        /**
         * Each Uri is read with this class's class loader, then cast to a non-null Uri.
         */
        override fun createFromParcel(parcel: Parcel): ExportedVideo {
            return ExportedVideo(
                parcel.readParcelable<Uri>(ExportedVideo::class.java.classLoader) as Uri,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readParcelable<Uri>(ExportedVideo::class.java.classLoader) as Uri,
                parcel.readParcelable<Uri>(ExportedVideo::class.java.classLoader) as Uri,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ExportedVideo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Android looks up this static CREATOR field to rebuild ExportedVideo from a parcel.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExportedVideo> = Creator()
    }

}
