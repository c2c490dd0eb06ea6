package com.fenriro.sdk.audiobrowser.mubert

import unnamed.Json
import unnamed.JsonClass

/**
 * Mubert channel API model class
 */
@JsonClass(generateAdapter = true)
internal data class Channel(
    @Json(name = "channel_id")
    val channelId: Int,
    @Json(name = "name")
    val name: String
)
