package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The tags of one category.
 */
@JsonClass(generateAdapter = true)
data class SoundstripeTagsResponse(
    @Json(name = "data") val data: List<SoundstripeTagsData>,
)
