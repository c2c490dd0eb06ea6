/*
 * Defines the Moshi-serialized request body that sends a list of TrackTask entries under the JSON
 * key tasks.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class RequestTrackData(
    @Json(name = "tasks")
    val tasks: List<TrackTask>
)
