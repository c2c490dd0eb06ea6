/*
 * Response body holding an optional data payload and an optional error, either possibly null.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class GetPlayMusicResponse(
  @Json(name = "data")
  val `data`: Data?,
  @Json(name = "error")
  val error: Error?,
)
