/*
 * Models a songs response: one SoundstripeSongItem under "data" and a list of SoundstripeItem
 * entries under "included".
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeSongsResponse(
	@Json(name = "data") val data: SoundstripeSongItem,
	@Json(name = "included") val included: List<SoundstripeItem>,
)
