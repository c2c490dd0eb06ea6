/*
 * Converts MusicLibraryGenresResponse to and from JSON through Moshi's streaming reader and
 * writer. The only known key, "genres", is matched against a prepared options table, and its array
 * is handed to a list adapter for playlist responses. Unknown keys are skipped. Reading throws
 * when genres is null or absent, and writing rejects a null value.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class MusicLibraryGenresResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryGenresResponse>() {
    /**
     * selectName returns an index into this table, so index 0 in fromJson means "genres".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("genres")

    private val listOfMusicLibraryPlaylistResponseAdapter:
            JsonAdapter<List<MusicLibraryPlaylistResponse>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            MusicLibraryPlaylistResponse::class.java), emptySet(), "genres")

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("MusicLibraryGenresResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MusicLibraryGenresResponse {
        var genres: List<MusicLibraryPlaylistResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here. If the key appears twice, the later value
                // replaces the earlier one.
                0 -> genres = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("genres", "genres", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching the end of the object without ever seeing "genres" leaves the local null, and
        // that raises a missing-property error.
        return MusicLibraryGenresResponse(
            genres = genres ?: throw Util.missingProperty("genres", "genres", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MusicLibraryGenresResponse?) {
        // Null values are only written when the adapter is wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("genres")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value_.genres)
        writer.endObject()
    }
}
