package com.fenriro.sdk.ve.data.autocut

import unnamed.Json
import unnamed.JsonClass

/**
 * Body model for the tracks request.
 *
 * @property ids list of the tracks ids
 */
@JsonClass(generateAdapter = true)
data class SelectedTracksRequestBody(
    @field:Json(name = "ids") val ids: List<String>,
)
