/*
 * The catalog payload as a whole: six required, non-null lists, namely tracks, popular track
 * strings, mood, genre and style categories, and artists. FeedFmResponseJsonAdapter reads and
 * writes it.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class FeedFmResponse(
    @Json(name = "tracks")
    val tracks: List<FeedFmTrack>,
    @Json(name = "popular_tracks")
    val popularTracks: List<String>,
    @Json(name = "moods")
    val moods: List<Category>,
    @Json(name = "genres")
    val genres: List<Category>,
    @Json(name = "styles")
    val styles: List<Category>,
    @Json(name = "artists")
    val artists: List<Artist>
)
