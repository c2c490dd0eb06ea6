/*
 * Holds a reply in which data and error are each nullable, so either, both or neither may arrive.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class RequestTrackResponse(
  @Json(name = "data")
  public val `data`: RequestTrackData?,
  @Json(name = "error")
  public val error: Error?
)
