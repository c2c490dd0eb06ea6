package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Mubert category API model class
 */
@JsonClass(generateAdapter = true)
data class Data(
    @Json(name = "categories")
    val categories: List<Category>
)
