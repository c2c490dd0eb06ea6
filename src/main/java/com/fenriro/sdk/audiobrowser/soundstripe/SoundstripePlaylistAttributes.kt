package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The name of a playlist is required; its cover image may be absent.
 */
@JsonClass(generateAdapter = true)
data class SoundstripePlaylistAttributes(
    @Json(name = "name") val name: String,
    @Json(name = "image") val image: String?,
)
