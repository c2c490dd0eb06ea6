/*
 * Models the states of an export run: success with its videos and URIs, error, progress, stopped
 * and inactive. Only Success and Error can be written to a Parcel. Each has a Creator that reads
 * fields back in exactly the order writeToParcel wrote them, so both sides must change together.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

sealed class ExportResult {

    data class Success(
        val videoList: List<ExportedVideo>,
        val preview: Uri,
        val metaUri: Uri,
        val additionalExportData: Bundle
    ) : ExportResult(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The count goes first so the Creator knows how many ExportedVideo entries to read
            // back; with an empty list it writes 0 and no entries.
            parcel.writeInt(videoList.size)
            videoList.forEach {
                it.writeToParcel(parcel, flags)
            }
            parcel.writeParcelable(preview, flags)
            parcel.writeParcelable(metaUri, flags)
            parcel.writeBundle(additionalExportData)
        }

        class Creator : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success {
                val videoListCount = parcel.readInt()
                val videoList = mutableListOf<ExportedVideo>()
                // Repeats the read videoListCount times; the sequence value itself is unused, and
                // a count of 0 yields an empty list.
                generateSequence { 0 }
                    .take(videoListCount)
                    .forEach {
                        videoList += ExportedVideo.CREATOR.createFromParcel(parcel)
                    }
                return Success(
                    videoList = videoList,
                    preview = parcel.readParcelable(Success::class.java.classLoader)!!,
                    metaUri = parcel.readParcelable(Success::class.java.classLoader)!!,
                    additionalExportData = parcel.readBundle(Success::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<Success?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * Exposes CREATOR as a static Java field, which is where Android looks up a
             * Parcelable's creator.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Success> = Creator()
        }
    }

    data class Error(val type: ExportError) : ExportResult(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Stores the enum by constant name, so the reader's valueOf throws
            // IllegalArgumentException if that name is not an ExportError constant on the reading
            // side.
            parcel.writeString(type.name)
        }

        class Creator : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel): Error {
                return Error(ExportError.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Error> = Creator()
        }
    }

    /**
     * Progress, Stopped and Inactive do not implement Parcelable, so they cannot be written to a
     * Parcel.
     */
    data class Progress(
        val preview: Uri,
        val audioUri: Uri? = null,
        val percentage: Int = 0
    ) : ExportResult()

    data class Stopped(val reason: ExportStopReason) : ExportResult()

    object Inactive : ExportResult()
}
