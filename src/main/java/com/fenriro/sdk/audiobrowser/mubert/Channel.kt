package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Mubert channel API model class
 */
@JsonClass(generateAdapter = true)
data class Channel(
    @Json(name = "channel_id")
    val channelId: Int,
    @Json(name = "name")
    val name: String
)
