package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter. The JSON keys start, end and word map to these fields.
 */
@JsonClass(generateAdapter = true)
data class Segment(
    /**
     * Start time in milliseconds
     */
    @Json(name = "start")
    val startMs: Long,
    /**
     * End time in milliseconds
     */
    @Json(name = "end")
    val endMs: Long,
    /**
     * Transcription
     */
    @Json(name = "word")
    val word: String,
)
