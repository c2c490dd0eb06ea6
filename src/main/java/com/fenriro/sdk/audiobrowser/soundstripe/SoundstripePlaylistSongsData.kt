/*
 * Holds the list of song relationship objects found under the JSON "data" key.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripePlaylistSongsData(
    @Json(name = "data") val data: List<SoundstripeSongRelationshipDataObject>
)
