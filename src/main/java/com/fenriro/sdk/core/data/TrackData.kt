package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * Track's [android.os.Parcelable] class holds meta information about
 * the specified track and can be processed later in media operations with a music.
 *
 * @property id represents track's [UUID] identifier.
 * @property title represents track's title information.
 * @property localUri returns local file [Uri] of the specified track.
 * @property artist represents track's artist name information. null if not required.
 * @property fromMs track's start item time in milliseconds.
 * @property toMs track's end item time in milliseconds.
 * @property coverUrl represents track's cover url.
 * @property sourceUrl represents track's remote source url.
 * @property subtitle represents track's subtitle information.
 */
data class TrackData(
        val id: UUID,
        val title: String,
        val localUri: Uri,
        val artist: String? = null,
        val fromMs: Long = 0L,
        val toMs: Long = 0L,
        val coverUrl: String = "",
        val sourceUrl: String = "",
        val subtitle: String = "",
) : Parcelable {

    /**
     * Uses toMs as stored, so an unset end (0) gives zero or a negative value: fromMs 2000, toMs 0
     * gives -2000.
     */
    fun durationMs(): Long = toMs - fromMs

    /**
     * Return true if track has specified duration time and false otherwise.
     */
    fun hasRightBorder(): Boolean {
        // 0 is the marker for "no end border".
        return toMs != 0L
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match createFromParcel exactly. A Parcel carries no field names, so
     * reordering either side misreads every field after it.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeSerializable(id)
            writeString(title)
            writeParcelable(localUri, flags)
            writeString(artist)
            writeLong(fromMs)
            writeLong(toMs)
            writeString(coverUrl)
            writeString(sourceUrl)
            writeString(subtitle)
        }
    }

    /**
     * Android finds the Creator through the static CREATOR field, so the companion must keep this
     * name.
     */
    companion object CREATOR : Parcelable.Creator<TrackData> {
        override fun createFromParcel(parcel: Parcel): TrackData {
            return with(parcel) {
                // Every field except artist is read with !!, so a null title, uri or string throws
                // here.
                TrackData(
                        id = readSerializable() as UUID,
                        title = readString()!!,
                        localUri = readParcelable(TrackData::class.java.classLoader)!!,
                        artist = readString(),
                        fromMs = readLong(),
                        toMs = readLong(),
                        coverUrl = readString()!!,
                        sourceUrl = readString()!!,
                        subtitle = readString()!!,
                )
            }
        }

        override fun newArray(size: Int): Array<TrackData?> {
            return arrayOfNulls(size)
        }
    }

}
