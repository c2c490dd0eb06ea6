/*
 * Flattens a video project into plain lists of sources and transition names for serialization;
 * each source carries its trim range, duration, rotation, type, picture-in-picture flag, separate
 * audio URI and whether it holds audio.
 */
package com.fenriro.sdk.veui.domain

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType

/**
 * Data container for more convenient serialization.
 */
data class SerializableVideoParams(
    val sources: List<SerializableVideoSourceParams>,
    val transitions: List<String>,
) {
    data class SerializableVideoSourceParams(
        val sourceUri: Uri,
        val fromPositionMs: Long,
        val toPositionMs: Long,
        val durationMs: Long,
        val rotation: Rotation,
        val type: VideoSourceType,
        val pipApplied: Boolean,
        val additionalAudioSourceUri: Uri,
        /**
         * Flag that indicates whether source contains audio record
         */
        val containsAudio: Boolean,
    )
}
