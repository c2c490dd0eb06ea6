package com.fenriro.sdk.audiobrowser.soundstripe

import unnamed.Json
import unnamed.JsonClass

/**
 * All three fields are required and non-null, and a missing key fails parsing.
 */
@JsonClass(generateAdapter = true)
internal data class SoundstripeResponse(
    @Json(name = "data") val data: List<SoundstripeSongItem>,
    @Json(name = "included") val included: List<SoundstripeItem>,
    @Json(name = "links") val links: SoundstripeLinks
)
