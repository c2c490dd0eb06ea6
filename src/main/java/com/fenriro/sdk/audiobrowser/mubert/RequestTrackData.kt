package com.fenriro.sdk.audiobrowser.mubert

import unnamed.f24
import unnamed.x14

/**
 * Serializes to an object whose single key "tasks" holds the list.
 */
@f24(generateAdapter = true)
data class RequestTrackData(
    @x14(name = "tasks")
    val tasks: List<TrackTask>
)
