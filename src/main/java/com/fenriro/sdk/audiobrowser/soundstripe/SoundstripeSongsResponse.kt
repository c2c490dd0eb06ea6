package com.fenriro.sdk.audiobrowser.soundstripe

import unnamed.Json
import unnamed.JsonClass

/**
 * Both fields are non-null, so JSON lacking either fails to parse.
 */
@JsonClass(generateAdapter = true)
data class SoundstripeSongsResponse(
	@Json(name = "data") val data: SoundstripeSongItem,
	@Json(name = "included") val included: List<SoundstripeItem>,
)
