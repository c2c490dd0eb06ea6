/*
 * Carries a track, timing values, optional raw sound data and a cover resource id across a Parcel.
 * The CREATOR must read fields in exactly the order writeToParcel writes them: track, video
 * duration, start position, raw data, then cover id.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.core.domain.SoundRawData

data class TrackCutArgs constructor(
    val track: AudioSource,
    val videoDurationMs: Long,
    val fromPositionMs: Long,
    val soundRawData: SoundRawData?,
    val defaultCoverRes: Int
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrackCutArgs> {
            // The track is read with AudioSource's own creator because writeToParcel writes it
            // directly, with no class name or null marker, so it can never be null here.
            override fun createFromParcel(parcel: Parcel) = TrackCutArgs(
                track = AudioSource.CREATOR.createFromParcel(parcel),
                videoDurationMs = parcel.readLong(),
                fromPositionMs = parcel.readLong(),
                soundRawData = parcel.readParcelable(TrackCutArgs::class.java.classLoader),
                defaultCoverRes = parcel.readInt()
            )

            override fun newArray(size: Int): Array<TrackCutArgs?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        track.writeToParcel(parcel, flags)
        parcel.writeLong(videoDurationMs)
        parcel.writeLong(fromPositionMs)
        parcel.writeParcelable(soundRawData, flags)
        parcel.writeInt(defaultCoverRes)
    }
}
