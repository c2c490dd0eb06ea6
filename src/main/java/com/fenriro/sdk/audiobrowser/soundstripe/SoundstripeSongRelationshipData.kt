/*
 * Holds the list found under the JSON "data" key; Moshi finds
 * SoundstripeSongRelationshipDataJsonAdapter for this class by its name.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeSongRelationshipData(
    @Json(name = "data")
    val data: List<SoundstripeSongRelationshipDataObject>
)
