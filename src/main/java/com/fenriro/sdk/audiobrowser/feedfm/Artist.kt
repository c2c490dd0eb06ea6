/*
 * Holds one artist entry that Moshi reads from JSON; each of the four fields is required and
 * non-null.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Artist(
    @Json(name = "name")
    val name: String,
    @Json(name = "imageUrl")
    val imageUrl: String,
    @Json(name = "id")
    val id: Int,
    @Json(name = "others")
    val others: Boolean,
)
