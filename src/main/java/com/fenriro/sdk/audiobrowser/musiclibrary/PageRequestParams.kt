/*
 * Wraps a PageParams under the JSON key "page"; Moshi generates its adapter.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageRequestParams(
    @Json(name = "page")
    val page: PageParams
)
