/*
 * Search request carrying a required page and title, both serialized to JSON under the same names.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchRequestParams(
    @Json(name = "page") val page: PageParams,
    @Json(name = "title") val title: String
)
