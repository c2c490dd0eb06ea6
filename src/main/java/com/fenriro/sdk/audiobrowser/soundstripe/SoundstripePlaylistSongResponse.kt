/*
 * Top-level Moshi model for a playlist response, holding the playlist under data plus the included
 * array.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

/**
 * With element type Any, Moshi decodes included entries untyped, as maps, lists, strings, doubles
 * or booleans.
 */
@JsonClass(generateAdapter = true)
data class SoundstripePlaylistSongResponse(
    @Json(name = "data") val data: SoundstripePlaylistItem,
    @Json(name = "included") val included: List<Any>,
)
