package com.fenriro.sdk.audiobrowser.musiclibrary

import unnamed.Json
import unnamed.JsonClass

/**
 * An envelope whose track page sits under the required "result" key.
 */
@JsonClass(generateAdapter = true)
class RequestAllTracksResultResponse(
    @Json(name = "result")
    val result: RequestAllTracksResponse
)
