package com.fenriro.sdk.core.media

import android.net.Uri

import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType

/**
 * Only playFromMs, playToMs, rotation and imageSourceUri can be reassigned; every other member is
 * read-only through this interface.
 */
interface VideoDetails {
    /**
     * Source video URI
     */
    val sourceUri: Uri

    /**
     * Video mime type
     */
    val mimeType: String

    /**
     * Flag indicates if video contains audio stream
     */
    val containsAudio: Boolean

    /**
     * Video duration in milliseconds.
     */
    val durationMs: Long

    /**
     * Timestamp in milliseconds, allows to trim video from the beginning
     */
    var playFromMs: Long

    /**
     * Timestamp in milliseconds, allows to trim video from the end
     */
    var playToMs: Long

    /**
     * Video rotation
     */
    var rotation: Rotation

    val type: VideoSourceType

    /**
     * Video speed.
     */
    val speed: Float

    val pipApplied: Boolean

    /**
     * Uri of additional audio source file.
     */
    val additionalAudioSourceUri: Uri

    /**
     * Volume of additional audio.
     */
    val additionalAudioSourceVolume: Float

    /**
     * Picture-in-picture could contain path to image that works like background
     */
    var imageSourceUri: Uri?
}
