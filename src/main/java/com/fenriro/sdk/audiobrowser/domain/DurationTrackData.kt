/*
 * Holds one playable track (its id, title, URI, duration in milliseconds, source, optional
 * subtitle and a fromMs/toMs pair) and moves it through Android Parcels. writeToParcel and
 * Creator.createFromParcel must keep the same field order, because a Parcel is read back by
 * position. The companion exposes the CREATOR field and two factories that fix the source and
 * choose the id.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class DurationTrackData(
    val id: UUID,
    val title: String,
    val uri: Uri,
    val durationMs: Long,
    val source: TrackSource,
    val subtitle: String? = null,
    val fromMs: Long = 0,
    val toMs: Long = 0,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(id)
        parcel.writeString(title)
        parcel.writeParcelable(uri, flags)
        parcel.writeLong(durationMs)
        // The enum is stored by name, and reading uses TrackSource.valueOf, which throws if the
        // name matches no constant.
        parcel.writeString(source.name)
        parcel.writeString(subtitle)
        parcel.writeLong(fromMs)
        parcel.writeLong(toMs)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<DurationTrackData> {

        override fun createFromParcel(parcel: Parcel): DurationTrackData =
            DurationTrackData(
                id = parcel.readSerializable() as UUID,
                title = parcel.readString()!!,
                uri = parcel.readParcelable(DurationTrackData::class.java.classLoader)!!,
                durationMs = parcel.readLong(),
                source = TrackSource.valueOf(parcel.readString()!!),
                subtitle = parcel.readString(),
                fromMs = parcel.readLong(),
                toMs = parcel.readLong(),
            )

        override fun newArray(size: Int): Array<DurationTrackData?> =
            arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DurationTrackData> = Creator()

        fun createLocal(title: String, uri: Uri, durationMs: Long, subtitle: String? = null): DurationTrackData =
            DurationTrackData(
                id = UUID.randomUUID(),
                title = title,
                uri = uri,
                durationMs = durationMs,
                source = TrackSource.LOCAL,
                subtitle = subtitle
            )

        /**
         * A null or empty id gets a random UUID; any other string goes to UUID.fromString, so a
         * malformed one throws IllegalArgumentException.
         */
        fun createRemote(id: String? = null, title: String, uri: Uri, durationMs: Long, subtitle: String? = null, imageUrl: String? = null): DurationTrackData =
            DurationTrackData(
                id = id?.takeUnless {
                    it.isEmpty()
                }?.let {
                    UUID.fromString(it)
                } ?: UUID.randomUUID(),
                title = title,
                uri = uri,
                durationMs = durationMs,
                source = TrackSource.REMOTE,
                subtitle = subtitle
            )
    }
}
