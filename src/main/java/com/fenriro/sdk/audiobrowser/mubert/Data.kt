package com.fenriro.sdk.audiobrowser.mubert

import unnamed.Json
import unnamed.JsonClass

/**
 * Mubert category API model class
 */
@JsonClass(generateAdapter = true)
internal data class Data(
    @Json(name = "categories")
    val categories: List<Category>
)
