/*
 * One track in the JSON feed, with each property read from the key of the same name. Only artistId
 * is nullable. genre, moods and styles are lists of integer ids, and duration is a Long.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class FeedFmTrack(
    @Json(name = "id")
    val id: String,
    @Json(name = "title")
    val title: String,
    @Json(name = "subtitle")
    val subtitle: String,
    @Json(name = "artistId")
    val artistId: Int?,
    @Json(name = "downloadUrl")
    val downloadUrl: String,
    @Json(name = "imageUrl")
    val imageUrl: String,
    @Json(name = "duration")
    val duration: Long,
    @Json(name = "genre")
    val genre: List<Int>,
    @Json(name = "moods")
    val moods: List<Int>,
    @Json(name = "styles")
    val styles: List<Int>
)
