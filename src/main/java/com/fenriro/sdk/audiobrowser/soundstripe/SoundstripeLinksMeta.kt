package com.fenriro.sdk.audiobrowser.soundstripe

import unnamed.Json
import unnamed.JsonClass

/**
 * The JSON key total_count maps to count. It is null when absent or null.
 */
@JsonClass(generateAdapter = true)
data class SoundstripeLinksMeta(
    @field:Json(name = "total_count")
    val count: Int?
)
