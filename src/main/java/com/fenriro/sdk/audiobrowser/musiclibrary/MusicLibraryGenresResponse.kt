/*
 * Moshi-read wrapper for the genres array, where each genre has the playlist response shape.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class MusicLibraryGenresResponse(
    @Json(name = "genres") val genres: List<MusicLibraryPlaylistResponse>
)
