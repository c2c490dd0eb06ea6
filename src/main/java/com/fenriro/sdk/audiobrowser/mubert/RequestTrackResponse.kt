package com.fenriro.sdk.audiobrowser.mubert

import unnamed.Json
import unnamed.JsonClass

/**
 * data and error are both nullable, so a response may carry either, both or neither.
 */
@JsonClass(generateAdapter = true)
public class RequestTrackResponse(
  @Json(name = "data")
  public val `data`: RequestTrackData?,
  @Json(name = "error")
  public val error: Error?
)
