/*
 * Holds one page of tracks plus optional next and previous page parameters, mapped from snake_case
 * JSON keys.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestAllTracksResponse(
    @Json(name = "next_page")
    val nextPage: PageParams?,
    @Json(name = "previous_page")
    val prevPage: PageParams?,
    @Json(name = "tracks")
    val tracks: List<MusicLibraryTrackResponse>
)
