/*
 * Optional total item count, read from the "total_count" JSON key.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeLinksMeta(
    @field:Json(name = "total_count")
    val count: Int?
)
