/*
 * Converts RequestTracksResponse to and from a JSON object with keys next_page, previous_page,
 * playlist_id, title and tracks. fromJson fills local variables as keys arrive in any order, skips
 * unknown keys and builds the result once the object ends. Only tracks is checked, and the other
 * four stay null when absent or null. toJson always writes all five keys in a fixed order, with
 * the page-params adapter shared by both page keys and the string adapter by playlist_id and
 * title.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.io.IOException

class RequestTracksResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RequestTracksResponse>() {

    private val options: Options =
        Options.of("next_page", "previous_page", "playlist_id", "title", "tracks")

    /**
     * Reused for previous_page as well as next_page.
     */
    private val nullablePageParamsAdapter: JsonAdapter<PageParams?> =
        moshi.adapter(PageParams::class.java, emptySet(), "nextPage")

    /**
     * Serves both playlist_id and title.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "playlistId")

    private val listOfMusicLibraryTrackResponseAdapter: JsonAdapter<List<MusicLibraryTrackResponse>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                MusicLibraryTrackResponse::class.java
            ),
            emptySet(),
            "tracks"
        )

    /**
     * 43 is 21 for the prefix, plus 21 for the type name, plus 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("RequestTracksResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestTracksResponse {
        var nextPage: PageParams? = null
        var prevPage: PageParams? = null
        var playlistId: String? = null
        var title: String? = null
        var tracks: List<MusicLibraryTrackResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // These four branches have no null check, so a JSON null leaves the field null,
                // just as an absent key does.
                0 -> nextPage = nullablePageParamsAdapter.fromJson(reader)
                1 -> prevPage = nullablePageParamsAdapter.fromJson(reader)
                2 -> playlistId = nullableStringAdapter.fromJson(reader)
                3 -> title = nullableStringAdapter.fromJson(reader)
                // For example, {"title":"x","tracks":null} fails here, while {"title":"x"} passes
                // the loop and fails at missingProperty below.
                4 -> tracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader) ?: throw unexpectedNull("tracks", "tracks", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestTracksResponse(
            nextPage = nextPage,
            prevPage = prevPage,
            playlistId = playlistId,
            title = title,
            tracks = tracks ?: throw missingProperty("tracks", "tracks", reader),
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: RequestTracksResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Nullable values are handed to their adapters unchanged after the key is written.
        writer.name("next_page")
        nullablePageParamsAdapter.toJson(writer, value_.nextPage)
        writer.name("previous_page")
        nullablePageParamsAdapter.toJson(writer, value_.prevPage)
        writer.name("playlist_id")
        nullableStringAdapter.toJson(writer, value_.playlistId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("tracks")
        listOfMusicLibraryTrackResponseAdapter.toJson(writer, value_.tracks)
        writer.endObject()
    }
}
