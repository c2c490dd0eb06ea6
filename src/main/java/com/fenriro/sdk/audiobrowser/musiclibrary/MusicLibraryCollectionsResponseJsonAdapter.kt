/*
 * Reads and writes MusicLibraryCollectionsResponse with Moshi. The only recognized key is
 * collections, and its array is delegated to a List<MusicLibraryPlaylistResponse> adapter.
 * fromJson scans every key and skips any it does not recognize. It keeps the last collections
 * value and fails if that value was null or never appeared. An empty array is accepted and yields
 * an empty list.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class MusicLibraryCollectionsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MusicLibraryCollectionsResponse>() {
    private val options = JsonReader.Options.of("collections")
    /**
     * newParameterizedType builds the List<MusicLibraryPlaylistResponse> type, so Moshi supplies a
     * list adapter whose elements are parsed by the playlist type's adapter.
     */
    private val listOfMusicLibraryPlaylistResponseAdapter = moshi.adapter<List<MusicLibraryPlaylistResponse>>(
        Types.newParameterizedType(
            List::class.java,
            MusicLibraryPlaylistResponse::class.java
        ),
        emptySet(), "collections"
    )

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "MusicLibraryCollectionsResponse" + ')'

    override fun fromJson(reader: JsonReader): MusicLibraryCollectionsResponse {
        reader.beginObject()
        var collections: List<MusicLibraryPlaylistResponse>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"collections":null} throws unexpectedNull here, whereas {"other":1} is skipped
                // and then fails with missingProperty when the result is built.
                0 -> collections = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader)
                    ?: throw unexpectedNull("collections", "collections", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MusicLibraryCollectionsResponse(
            collections = collections ?: throw missingProperty("collections", "collections", reader)
        )
    }

    /**
     * Writes an object holding only the collections key, so any unknown keys skipped while reading
     * are lost on a round trip.
     */
    override fun toJson(writer: JsonWriter, value_: MusicLibraryCollectionsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("collections")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value_.collections)
        writer.endObject()
    }
}
