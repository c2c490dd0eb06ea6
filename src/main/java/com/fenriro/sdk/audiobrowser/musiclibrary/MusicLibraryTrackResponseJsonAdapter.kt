/*
 * Decodes and encodes MusicLibraryTrackResponse for Moshi. fromJson walks the object once, matches
 * each name against a fixed list of ten keys and stores the values in locals. It builds the
 * response only after the object closes, so keys can arrive in any order. toJson writes the same
 * ten keys back in that list's order.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class MusicLibraryTrackResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryTrackResponse>() {
    /**
     * selectName returns a key's position in this list, and the when branches in fromJson depend
     * on that position, so reordering or inserting a key here must be matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("external_id", "title", "subtitle",
        "artist", "album", "duration", "url", "genre", "mood", "image_url")

    /**
     * Adapters are looked up once when this adapter is built and are reused for every read and
     * write.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "trackId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
        emptySet(), "duration")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "genre")

    /**
     * Capacity 47 is exactly the length of the result: 21 characters for GeneratedJsonAdapter(
     * plus 25 for the class name plus the closing parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("MusicLibraryTrackResponse")
        append(')')
    }

    override fun fromJson(reader: JsonReader): MusicLibraryTrackResponse {
        var trackId: String? = null
        var title: String? = null
        var subtitle: String? = null
        var artist: String? = null
        var album: String? = null
        var duration: Long? = null
        var url: String? = null
        var genre: String? = null
        var mood: String? = null
        var imageUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again, and its later value replaces the earlier one.
            when (reader.selectName(this.options)) {
                0 -> {
                    trackId = this.stringAdapter.fromJson(reader)
                    // A required key that is present but decodes to null, such as external_id:
                    // null, fails at once, naming both the property and its JSON key.
                    if (trackId == null) {
                        throw unexpectedNull("trackId", "external_id", reader)
                    }
                }
                1 -> {
                    title = this.stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw unexpectedNull("title", "title", reader)
                    }
                }
                2 -> {
                    subtitle = this.stringAdapter.fromJson(reader)
                    if (subtitle == null) {
                        throw unexpectedNull("subtitle", "subtitle", reader)
                    }
                }
                3 -> {
                    artist = this.stringAdapter.fromJson(reader)
                    if (artist == null) {
                        throw unexpectedNull("artist", "artist", reader)
                    }
                }
                4 -> {
                    album = this.stringAdapter.fromJson(reader)
                    if (album == null) {
                        throw unexpectedNull("album", "album", reader)
                    }
                }
                5 -> {
                    duration = this.longAdapter.fromJson(reader)
                    if (duration == null) {
                        throw unexpectedNull("duration", "duration", reader)
                    }
                }
                6 -> {
                    url = this.stringAdapter.fromJson(reader)
                    if (url == null) {
                        throw unexpectedNull("url", "url", reader)
                    }
                }
                // Optional keys accept null directly; when absent they simply stay null.
                7 -> genre = this.nullableStringAdapter.fromJson(reader)
                8 -> mood = this.nullableStringAdapter.fromJson(reader)
                9 -> imageUrl = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName does not consume an unmatched name, so the name is skipped before
                    // its value to keep the reader aligned.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required keys never seen in the object are caught here rather than in the loop, so a
        // track without duration reaches endObject and then throws missingProperty for duration.
        return MusicLibraryTrackResponse(
            trackId = trackId ?: throw missingProperty("trackId", "external_id", reader),
            title = title ?: throw missingProperty("title", "title", reader),
            subtitle = subtitle ?: throw missingProperty("subtitle", "subtitle", reader),
            artist = artist ?: throw missingProperty("artist", "artist", reader),
            album = album ?: throw missingProperty("album", "album", reader),
            duration = duration ?: throw missingProperty("duration", "duration", reader),
            url = url ?: throw missingProperty("url", "url", reader),
            genre = genre,
            mood = mood,
            imageUrl = imageUrl
        )
    }

    override fun toJson(writer: JsonWriter, value: MusicLibraryTrackResponse?) {
        if (value == null) {
            // Writing a null value is refused here rather than emitted as a JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("external_id")
        this.stringAdapter.toJson(writer, value.trackId)
        writer.name("title")
        this.stringAdapter.toJson(writer, value.title)
        writer.name("subtitle")
        this.stringAdapter.toJson(writer, value.subtitle)
        writer.name("artist")
        this.stringAdapter.toJson(writer, value.artist)
        writer.name("album")
        this.stringAdapter.toJson(writer, value.album)
        writer.name("duration")
        this.longAdapter.toJson(writer, value.duration)
        writer.name("url")
        this.stringAdapter.toJson(writer, value.url)
        writer.name("genre")
        // Nullable fields are passed on as they are, so a null genre goes to the writer as a null
        // value instead of being dropped here.
        this.nullableStringAdapter.toJson(writer, value.genre)
        writer.name("mood")
        this.nullableStringAdapter.toJson(writer, value.mood)
        writer.name("image_url")
        this.nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.endObject()
    }
}
