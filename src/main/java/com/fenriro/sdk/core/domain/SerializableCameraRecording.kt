/*
 * Value holder describing a recorded clip's URI, effects, source type and audio flags.
 */
package com.fenriro.sdk.core.domain

import android.net.Uri

data class SerializableCameraRecording(
    val uri: String,
    val effects: List<String>,
    val pipApplied: Boolean,
    val type: VideoSourceType,
    val containsAudio: Boolean,
    val additionalAudioSourceUri: Uri
)
