/*
 * Holds one category entry that Moshi maps from the JSON keys name, id and others, all non-null.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Category(
    @Json(name = "name")
    val name: String,
    @Json(name = "id")
    val id: Int,
    @Json(name = "others")
    val others: Boolean,
)
