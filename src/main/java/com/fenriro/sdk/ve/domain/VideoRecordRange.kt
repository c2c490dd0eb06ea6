/*
 * Describes one parcelable video clip: its source and MIME type, a trimmed play window, rotation,
 * draw parameters, PiP flag and an optional extra audio track with volume. The play window
 * defaults to the whole clip and, with rotation and imageSourceUri, can be changed after
 * construction. writeToParcel and Creator.createFromParcel must handle the same fields in the same
 * order, and the companion CREATOR exposes the creator under the static name Android's Parcel
 * looks up.
 */
package com.fenriro.sdk.ve.domain

import android.net.Uri
import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.ve.data.VideoDrawParams
import java.util.UUID
import kotlinx.parcelize.parcelableCreator

/**
 * mediaId defaults to a random UUID, so each new clip gets its own id, while copy() keeps the
 * existing one unless it is passed in.
 */
data class VideoRecordRange(
    val mediaId: ParcelUuid = ParcelUuid(UUID.randomUUID()),
    override val durationMs: Long,
    override val speed: Float,
    override val sourceUri: Uri,
    override val mimeType: String = "video/mp4",
    override var playFromMs: Long = 0L,
    override var playToMs: Long = durationMs,
    override var rotation: Rotation = Rotation.ROTATION_0,
    val drawParams: VideoDrawParams = VideoDrawParams.DEFAULT,
    override val type: VideoSourceType,
    override var imageSourceUri: Uri? = null,
    override val pipApplied: Boolean,
    override val additionalAudioSourceUri: Uri = Uri.EMPTY,
    override val additionalAudioSourceVolume: Float = 1f,
    override val containsAudio: Boolean,
) : Parcelable, VideoDetails {

    /**
     * Length of the trimmed window in source time, not scaled by speed; for example playFromMs
     * 1000 and playToMs 4000 give 3000.
     */
    fun providePlaybackDurationMs(): Long = playToMs - playFromMs

    fun rotate() {
        rotation = rotation.rotate()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(mediaId, flags)
        dest.writeLong(durationMs)
        dest.writeFloat(speed)
        dest.writeParcelable(sourceUri, flags)
        dest.writeString(mimeType)
        dest.writeLong(playFromMs)
        dest.writeLong(playToMs)
        // Enums are stored by name and restored with valueOf, which throws if the name is not a
        // constant of the enum.
        dest.writeString(rotation.name)
        // drawParams is written inline, with no type header, so the reader must call
        // VideoDrawParams' creator directly rather than readParcelable.
        drawParams.writeToParcel(dest, flags)
        dest.writeString(type.name)
        // imageSourceUri may be null here; its reader is the only readParcelable call without a
        // non-null assertion.
        dest.writeParcelable(imageSourceUri, flags)
        // Booleans travel as ints, and the reader takes any nonzero value as true.
        dest.writeInt(if (pipApplied) 1 else 0)
        dest.writeParcelable(additionalAudioSourceUri, flags)
        dest.writeFloat(additionalAudioSourceVolume)
        dest.writeInt(if (containsAudio) 1 else 0)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<VideoRecordRange> {
        override fun createFromParcel(parcel: Parcel): VideoRecordRange {
            // The non-null fields use !! on read, so a null in the parcel for one of them throws
            // NullPointerException.
            return VideoRecordRange(
                mediaId = parcel.readParcelable(VideoRecordRange::class.java.classLoader)!!,
                durationMs = parcel.readLong(),
                speed = parcel.readFloat(),
                sourceUri = parcel.readParcelable(VideoRecordRange::class.java.classLoader)!!,
                mimeType = parcel.readString()!!,
                playFromMs = parcel.readLong(),
                playToMs = parcel.readLong(),
                rotation = Rotation.valueOf(parcel.readString()!!),
                drawParams = parcelableCreator<VideoDrawParams>().createFromParcel(parcel),
                type = VideoSourceType.valueOf(parcel.readString()!!),
                imageSourceUri = parcel.readParcelable(VideoRecordRange::class.java.classLoader),
                pipApplied = parcel.readInt() != 0,
                additionalAudioSourceUri = parcel.readParcelable(VideoRecordRange::class.java.classLoader)!!,
                additionalAudioSourceVolume = parcel.readFloat(),
                containsAudio = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<VideoRecordRange?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoRecordRange> = Creator()
    }
}
