/*
 * Reads and writes RequestAllTracksResponse as an object with "next_page", "previous_page" and
 * "tracks". Both page keys share one nullable PageParams adapter, and a list adapter built from a
 * parameterized List type handles the tracks. fromJson accepts null or absent page keys but
 * requires "tracks", and it skips any other key. toJson writes the three keys in the same order.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestAllTracksResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RequestAllTracksResponse>() {

    /**
     * Indexes 0 to 2 correspond to the when branches in fromJson, so the order here must match
     * them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "next_page", "previous_page", "tracks"
    )

    /**
     * A single adapter serves both page keys; the "nextPage" name passed here does not limit it to
     * that field.
     */
    private val nullablePageParamsAdapter: JsonAdapter<PageParams?> =
        moshi.adapter<PageParams?>(PageParams::class.java, emptySet(), "nextPage")

    /**
     * The parameterized type lets Moshi find an adapter for the element type rather than a raw
     * List.
     */
    private val listOfMusicLibraryTrackResponseAdapter: JsonAdapter<List<MusicLibraryTrackResponse>> =
        moshi.adapter<List<MusicLibraryTrackResponse>>(
            Types.newParameterizedType(List::class.java, MusicLibraryTrackResponse::class.java),
            emptySet(),
            "tracks"
        )

    override fun toString(): String = "GeneratedJsonAdapter(RequestAllTracksResponse)"
    
    override fun fromJson(reader: JsonReader): RequestAllTracksResponse {
        var nextPage: PageParams? = null
        var prevPage: PageParams? = null
        var tracks: List<MusicLibraryTrackResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // No null check on either page key: an explicit null and an absent key both leave
                // the field null.
                0 -> nextPage = nullablePageParamsAdapter.fromJson(reader)
                1 -> prevPage = nullablePageParamsAdapter.fromJson(reader)
                // Only tracks is checked, because it is the only non-null property.
                2 -> tracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tracks", "tracks", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"next_page":null,"tracks":[]} yields null pages and an empty track list,
        // while omitting "tracks" throws missingProperty.
        return RequestAllTracksResponse(
            nextPage = nextPage,
            prevPage = prevPage,
            tracks = tracks ?: throw Util.missingProperty("tracks", "tracks", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RequestAllTracksResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("next_page")
        nullablePageParamsAdapter.toJson(writer, value.nextPage)
        writer.name("previous_page")
        nullablePageParamsAdapter.toJson(writer, value.prevPage)
        writer.name("tracks")
        listOfMusicLibraryTrackResponseAdapter.toJson(writer, value.tracks)
        writer.endObject()
    }
}
