/*
 * Holds the artists and audio_files relationships, each a data list; the JSON key audio_files maps
 * to the audioFiles property.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeSongRelationships(
    @Json(name = "artists")
    val artists: SoundstripeSongRelationshipData,
    @Json(name = "audio_files")
    val audioFiles: SoundstripeSongRelationshipData
)
