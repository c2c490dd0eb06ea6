/*
 * Holds the attributes of one song, all nullable, with each property bound to its JSON key; key,
 * playlist_ids and tags are typed Any? and so accept any JSON value.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeSongAttributes(
    @Json(name = "bpm")
    val bpm: Int?,
    @Json(name = "description")
    val description: String?,
    @Json(name = "energy")
    val energy: String?,
    @Json(name = "explicit")
    val explicit: Boolean?,
    @Json(name = "key")
    val key: Any?,
    @Json(name = "lyrics")
    val lyrics: String?,
    @Json(name = "playlist_ids")
    val playlistIds: Any?,
    @Json(name = "tags")
    val tags: Any?,
    @Json(name = "title")
    val title: String?
)
