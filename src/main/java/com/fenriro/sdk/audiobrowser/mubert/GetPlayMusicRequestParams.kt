/*
 * Request body for play-music calls; method defaults to "GetPlayMusic" when omitted, params is
 * required.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class GetPlayMusicRequestParams(
  @Json(name = "method")
  val method: String = "GetPlayMusic",
  @Json(name = "params")
  val params: BaseParams,
)
