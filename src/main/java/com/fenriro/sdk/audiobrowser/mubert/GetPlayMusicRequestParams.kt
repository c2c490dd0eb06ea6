package com.fenriro.sdk.audiobrowser.mubert

import unnamed.Json
import unnamed.JsonClass

/**
 * "method" defaults to "GetPlayMusic", so only "params" has to be supplied.
 */
@JsonClass(generateAdapter = true)
public data class GetPlayMusicRequestParams(
  @Json(name = "method")
  val method: String = "GetPlayMusic",
  @Json(name = "params")
  val params: BaseParams,
)
