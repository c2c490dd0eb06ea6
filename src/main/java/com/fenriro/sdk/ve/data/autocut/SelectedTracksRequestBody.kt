package com.fenriro.sdk.ve.data.autocut

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Body model for the tracks request.
 *
 * @property ids list of the tracks ids
 */
@JsonClass(generateAdapter = true)
data class SelectedTracksRequestBody(
    @field:Json(name = "ids") val ids: List<String>,
)
