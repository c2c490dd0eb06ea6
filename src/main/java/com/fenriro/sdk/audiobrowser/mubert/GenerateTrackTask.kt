/*
 * Holds one generation task's id, its GenerateStatus and a url as an immutable value.
 */
package com.fenriro.sdk.audiobrowser.mubert

data class GenerateTrackTask(
    val id: String,
    val status: GenerateStatus,
    val url: String
)
