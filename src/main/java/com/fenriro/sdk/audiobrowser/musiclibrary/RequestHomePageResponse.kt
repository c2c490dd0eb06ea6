/*
 * Holds the home page lists (popular tracks, genre playlists and collections), each declared as a
 * non-null list read from snake_case JSON keys.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestHomePageResponse(
    @Json(name = "popular_tracks")
    val popularTracks: List<MusicLibraryTrackResponse>,
    @Json(name = "genre_playlists")
    val genrePlaylists: List<MusicLibraryPlaylistResponse>,
    @Json(name = "collections")
    val collections: List<MusicLibraryPlaylistResponse>
)
