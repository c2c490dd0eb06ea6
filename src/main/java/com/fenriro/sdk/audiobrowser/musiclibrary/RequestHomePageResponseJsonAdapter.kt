/*
 * Converts RequestHomePageResponse to and from a JSON object keyed popular_tracks, genre_playlists
 * and collections. fromJson walks the object's keys in any order and hands each value to a list
 * adapter obtained from the Moshi instance. It skips unknown keys and builds the result only after
 * the object closes, so every key must appear with a non-null list. toJson writes all three keys
 * in a fixed order through the same adapters, and one playlist-list adapter serves both
 * genre_playlists and collections.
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

class RequestHomePageResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RequestHomePageResponse>() {

    /**
     * The index of each name here is what selectName returns in fromJson, so reordering this list
     * means renumbering the when branches.
     */
    private val options: Options =
        Options.of("popular_tracks", "genre_playlists", "collections")

    private val listOfMusicLibraryTrackResponseAdapter: JsonAdapter<List<MusicLibraryTrackResponse>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                MusicLibraryTrackResponse::class.java
            ),
            emptySet(),
            "popularTracks"
        )

    /**
     * Shared by genre_playlists and collections because both decode the same element type.
     */
    private val listOfMusicLibraryPlaylistResponseAdapter: JsonAdapter<List<MusicLibraryPlaylistResponse>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                MusicLibraryPlaylistResponse::class.java
            ),
            emptySet(),
            "genrePlaylists"
        )

    /**
     * Capacity 45 is the exact length: 21 for the prefix, 23 for the type name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("RequestHomePageResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestHomePageResponse {
        var popularTracks: List<MusicLibraryTrackResponse>? = null
        var genrePlaylists: List<MusicLibraryPlaylistResponse>? = null
        var collections: List<MusicLibraryPlaylistResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input is read again, and the later value replaces the earlier
            // one.
            when (reader.selectName(options)) {
                // An explicit JSON null fails here with unexpectedNull, unlike an absent key,
                // which fails later with missingProperty.
                0 -> popularTracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader) ?: throw unexpectedNull("popularTracks", "popular_tracks", reader)
                1 -> genrePlaylists = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?: throw unexpectedNull("genrePlaylists", "genre_playlists", reader)
                2 -> collections = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?: throw unexpectedNull("collections", "collections", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Empty lists pass, but an object lacking collections, for example, throws missingProperty
        // naming both the property and its JSON key.
        return RequestHomePageResponse(
            popularTracks = popularTracks ?: throw missingProperty("popularTracks", "popular_tracks", reader),
            genrePlaylists = genrePlaylists ?: throw missingProperty("genrePlaylists", "genre_playlists", reader),
            collections = collections ?: throw missingProperty("collections", "collections", reader),
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: RequestHomePageResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("popular_tracks")
        listOfMusicLibraryTrackResponseAdapter.toJson(writer, value_.popularTracks)
        writer.name("genre_playlists")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value_.genrePlaylists)
        writer.name("collections")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value_.collections)
        writer.endObject()
    }
}
