/*
 * Wraps the all-tracks response under a required "result" key; Moshi generates its adapter.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestAllTracksResultResponse(
    @Json(name = "result")
    val result: RequestAllTracksResponse
)
