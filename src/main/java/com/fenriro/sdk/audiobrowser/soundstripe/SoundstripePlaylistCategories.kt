package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * References to the categories a playlist belongs to.
 */
@JsonClass(generateAdapter = true)
data class SoundstripePlaylistCategories(
    @Json(name = "data") val data: List<SoundstripeSongRelationshipDataObject>,
)
