package com.fenriro.sdk.audiobrowser.musiclibrary

import unnamed.Json
import unnamed.JsonClass

/**
 * The genres key is required, and it must not be null.
 */
@JsonClass(generateAdapter = true)
internal class MusicLibraryGenresResponse(
    @Json(name = "genres") val genres: List<MusicLibraryPlaylistResponse>
)
