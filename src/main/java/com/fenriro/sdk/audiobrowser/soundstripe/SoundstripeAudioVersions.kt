package com.fenriro.sdk.audiobrowser.soundstripe

import unnamed.Json
import unnamed.JsonClass

/**
 * mp3 is required and wav optional; parsing fails without mp3.
 */
@JsonClass(generateAdapter = true)
data class SoundstripeAudioVersions(
    @field:Json(name = "mp3") val mp3: String,
    @field:Json(name = "wav") val wav: String?
)
