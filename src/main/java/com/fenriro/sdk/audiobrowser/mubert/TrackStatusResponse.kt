/*
 * Parsed reply to a TrackStatus request; data and error are each null when absent from the JSON.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackStatusResponse(
  @Json(name = "data") val data: RequestTrackData?,
  @Json(name = "error") val error: Error?
)
