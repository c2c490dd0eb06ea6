package com.fenriro.sdk.audiobrowser.mubert

import unnamed.Json
import unnamed.JsonClass

/**
 * Mubert error API model class
 */
@JsonClass(generateAdapter = true)
internal data class Error(
    @Json(name = "code")
    val code: Int,
    @Json(name = "text")
    val text: String
)
