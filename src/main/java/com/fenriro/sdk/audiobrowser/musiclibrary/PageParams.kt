/*
 * Holds page request parameters; size defaults to ITEMS_PER_PAGE_NUMBER, 500 items, when it is
 * omitted in Kotlin.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageParams(
    @Json(name = "number")
    val pageNumber: Int,
    @Json(name = "size")
    val size: Int = ITEMS_PER_PAGE_NUMBER
)
