/*
 * Holds one page of tracks decoded from JSON: only tracks is required, while next_page,
 * previous_page, playlist_id and title may be null.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestTracksResponse(
    @Json(name = "next_page") val nextPage: PageParams?,
    @Json(name = "previous_page") val prevPage: PageParams?,
    @Json(name = "playlist_id") val playlistId: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "tracks") val tracks: List<MusicLibraryTrackResponse>,
)
