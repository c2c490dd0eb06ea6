package com.fenriro.sdk.arcloud.data.source.model

import unnamed.Json
import unnamed.JsonClass

@JsonClass(
    generateAdapter = true
)
/**
 * URL, Preview and ETag must be present and non-null; type may be null.
 */
data class RemoteEffect(
    @Json(name = "URL")
    val url: String,

    @Json(name = "Preview")
    val preview: String,

    @Json(name = "ETag")
    val eTag: String,

    @Json(name = "type")
    val arType: String?
)
