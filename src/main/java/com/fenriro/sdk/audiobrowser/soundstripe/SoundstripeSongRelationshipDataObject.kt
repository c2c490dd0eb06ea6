/*
 * Holds one id and type pair from a relationship's data array; both must be non-null strings.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeSongRelationshipDataObject(
    @Json(name = "id")
    val id: String,
    @Json(name = "type")
    val type: String
)
