/*
 * Reads and writes MusicLibraryPlaylistResponse JSON with Moshi's streaming API, mapping the keys
 * playlist_id, title and image_url to id, title and imageUrl. id and title go through a non-null
 * string adapter, and imageUrl goes through a nullable one. Reading throws on a null or missing id
 * or title and skips unknown keys. Writing emits all three names in a fixed order and rejects a
 * null value.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MusicLibraryPlaylistResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryPlaylistResponse>() {
    /**
     * The order here sets the indices 0, 1 and 2 used by the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("playlist_id", "title",
        "image_url")

    /**
     * Shared by id and title, since both are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "imageUrl")

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("MusicLibraryPlaylistResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MusicLibraryPlaylistResponse {
        var id: String? = null
        var title: String? = null
        var imageUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Error messages carry both the Kotlin property name and the JSON key, e.g. id and
                // playlist_id.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                    "playlist_id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                    "title", reader)
                // A JSON null is kept as null here rather than treated as an error.
                2 -> imageUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing image_url simply stays null, but a missing id or title throws.
        return MusicLibraryPlaylistResponse(
            id = id ?: throw Util.missingProperty("id", "playlist_id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            imageUrl = imageUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: MusicLibraryPlaylistResponse?) {
        // Null values are only written when the adapter is wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("playlist_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        // image_url is always named, even when imageUrl is null, and the nullable adapter then
        // writes the value.
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.endObject()
    }
}
