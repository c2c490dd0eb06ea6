package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Represents a single audio track that can be selected by the user.
 *
 * @property id Unique identifier of the audio track.
 * @property title Human-readable title of the track.
 * @property uri [Uri] of the audio.
 * @property durationMs Total duration of the track in milliseconds.
 * @property subtitle Optional secondary text (artist, album, etc.).
 * @property imageUrl Optional URL of cover image used in UI.
 * @property isFavorite Whether the track is marked as favorite by the user.
 * @property trackSource Origin of the track.
 * @property fromMs Start trim position in milliseconds. Defaults to 0.
 * @property toMs End trim position in milliseconds. Defaults to 0.
 */
data class AudioSource(
    val id: String,
    val title: String,
    val uri: Uri,
    val durationMs: Long,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val isFavorite: Boolean,
    val trackSource: TrackSource,
    val fromMs: Long = 0L,
    val toMs: Long = 0L,
    val sourceUrl: String = "",
    val artistId: Int? = null,
    val moods: List<Int> = emptyList(),
    val styles: List<Int> = emptyList(),
    val genres: List<Int> = emptyList()
) : Parcelable {

    /**
     * Fields are written in a fixed order that createFromParcel must read back exactly; adding,
     * removing or reordering a write here without the same change there shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeParcelable(uri, flags)
        parcel.writeLong(durationMs)
        parcel.writeString(subtitle)
        parcel.writeString(imageUrl)
        parcel.writeInt(if (isFavorite) 1 else 0)
        // The enum travels by constant name, and TrackSource.valueOf throws
        // IllegalArgumentException when the name matches no constant.
        parcel.writeString(trackSource.name)
        parcel.writeLong(fromMs)
        parcel.writeLong(toMs)
        parcel.writeString(sourceUrl)
        // Presence flag followed by the value when artistId is set
        if (artistId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(artistId)
        }
        // Each list is written as its size followed by that many ints, so an empty list writes a
        // single 0.
        parcel.writeInt(moods.size)
        moods.forEach { parcel.writeInt(it) }
        parcel.writeInt(styles.size)
        styles.forEach { parcel.writeInt(it) }
        parcel.writeInt(genres.size)
        genres.forEach { parcel.writeInt(it) }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<AudioSource> {
        /**
         * Kotlin evaluates named arguments in the order written, so this argument order is the
         * read order and must follow writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): AudioSource = AudioSource(
            id = parcel.readString()!!,
            title = parcel.readString()!!,
            uri = parcel.readParcelable(AudioSource::class.java.classLoader)!!,
            durationMs = parcel.readLong(),
            subtitle = parcel.readString(),
            imageUrl = parcel.readString(),
            isFavorite = parcel.readInt() != 0,
            trackSource = TrackSource.valueOf(parcel.readString()!!),
            fromMs = parcel.readLong(),
            toMs = parcel.readLong(),
            sourceUrl = parcel.readString()!!,
            artistId = if (parcel.readInt() == 0) null else parcel.readInt(),
            moods = ArrayList<Int>().also { list -> repeat(parcel.readInt()) { list.add(parcel.readInt()) } },
            styles = ArrayList<Int>().also { list -> repeat(parcel.readInt()) { list.add(parcel.readInt()) } },
            genres = ArrayList<Int>().also { list -> repeat(parcel.readInt()) { list.add(parcel.readInt()) } }
        )

        override fun newArray(size: Int): Array<AudioSource?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioSource> = Creator()
    }
}
