package com.fenriro.sdk.audiobrowser.mubert

import unnamed.Json
import unnamed.JsonClass

@JsonClass(generateAdapter = true)
data class TrackStatusRequestParams(
  @Json(name = "method") val method: String = REQUEST_TRACK_STATUS,
  @Json(name = "params") val params: BaseParams
)
