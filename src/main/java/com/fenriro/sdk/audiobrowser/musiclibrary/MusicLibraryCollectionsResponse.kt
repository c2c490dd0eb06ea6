/*
 * Holds the playlists parsed from the collections key of a collections response.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MusicLibraryCollectionsResponse(
    @Json(name = "collections") val collections: List<MusicLibraryPlaylistResponse>,
)
