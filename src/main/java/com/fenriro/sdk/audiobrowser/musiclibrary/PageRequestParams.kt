package com.fenriro.sdk.audiobrowser.musiclibrary

import unnamed.Json
import unnamed.JsonClass

/**
 * Serialized as {"page": {...}}. page is non-null and has no default.
 */
@JsonClass(generateAdapter = true)
data class PageRequestParams(
    @Json(name = "page")
    val page: PageParams
)
