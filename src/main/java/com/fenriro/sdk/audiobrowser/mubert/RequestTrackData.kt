package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonClass as f24
import com.squareup.moshi.Json as x14

/**
 * Serializes to an object whose single key "tasks" holds the list.
 */
@f24(generateAdapter = true)
data class RequestTrackData(
    @x14(name = "tasks")
    val tasks: List<TrackTask>
)
