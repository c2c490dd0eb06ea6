/*
 * Playlist entry from the music library. id and title are required, while imageUrl may be null or
 * absent.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MusicLibraryPlaylistResponse(
    @Json(name = "playlist_id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "image_url") val imageUrl: String?
)
