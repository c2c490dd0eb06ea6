/*
 * Holds one music library track as decoded from JSON; the Json annotations give the wire names
 * that the Moshi adapter reads and writes.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The last three fields may be null or absent; all the others are required.
 */
@JsonClass(generateAdapter = true)
class MusicLibraryTrackResponse(
    @Json(name = "external_id")
    val trackId: String,
    @Json(name = "title")
    val title: String,
    @Json(name = "subtitle")
    val subtitle: String,
    @Json(name = "artist")
    val artist: String,
    @Json(name = "album")
    val album: String,
    @Json(name = "duration")
    val duration: Long,
    @Json(name = "url")
    val url: String,
    @Json(name = "genre")
    val genre: String?,
    @Json(name = "mood")
    val mood: String?,
    @Json(name = "image_url")
    val imageUrl: String?
)
