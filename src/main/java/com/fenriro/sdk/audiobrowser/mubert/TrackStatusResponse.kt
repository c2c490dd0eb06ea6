package com.fenriro.sdk.audiobrowser.mubert

import unnamed.Json
import unnamed.JsonClass

@JsonClass(generateAdapter = true)
data class TrackStatusResponse(
  @Json(name = "data") val data: RequestTrackData?,
  @Json(name = "error") val error: Error?
)
