/*
 * Holds one track's mp3 and wav addresses; mp3 is required and wav is optional.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeAudioVersions(
    @field:Json(name = "mp3") val mp3: String,
    @field:Json(name = "wav") val wav: String?
)
