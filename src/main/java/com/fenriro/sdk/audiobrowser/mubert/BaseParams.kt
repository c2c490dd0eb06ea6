/*
 * Open base class holding mubertPAT, read from and written to JSON key pat.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class BaseParams(
    @field:Json(name = "pat")
    val mubertPAT: String
)
