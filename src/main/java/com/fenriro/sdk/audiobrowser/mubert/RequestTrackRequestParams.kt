/*
 * Pairs a method name, which is "RequestTrack" unless given, with the track parameters as one JSON
 * object.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class RequestTrackRequestParams(
  @Json(name = "method")
  public val method: String = "RequestTrack",
  @Json(name = "params")
  public val params: RequestTrackParams
)
