package com.fenriro.sdk.audiobrowser.mubert

import unnamed.Json
import unnamed.JsonClass

/**
 * The JSON key is "pat", not the property name. Subclasses keep that key.
 */
@JsonClass(generateAdapter = true)
open class BaseParams(
    @field:Json(name = "pat")
    val mubertPAT: String
)
