package com.fenriro.sdk.gallery.data

import android.net.Uri

import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails

/**
 * This class represents video item from Gallery
 */
data class VideoGalleryResource(

    /**
     * Natural duration of the selected video in ms
     */
    override val durationMs: Long,

    /**
     * Natural video speed
     */
    override val speed: Float,

    /**
     * Uri of the video from Gallery
     */
    override val sourceUri: Uri,

    /**
     * Video album (folder) name
     */
    override var album: String = "Others",

    /**
     * Height of the video
     */
    override val height: Int,

    /**
     * Width of the video
     */
    override val width: Int,

    /**
     * Mime type of video
     */
    override val mimeType: String,

    /**
     * Starting position to play in ms
     */
    override var playFromMs: Long = 0,

    /**
     * Ending position to play in ms
     */
    override var playToMs: Long = durationMs,

    /**
     * Rotation of video
     */
    override var rotation: Rotation = Rotation.ROTATION_0,

    /**
     * Validation result of this video
     */
    override val validationResult: MediaValidationResultType?,


    override val type: VideoSourceType = VideoSourceType.GALLERY,

    override var imageSourceUri: Uri? = null,

    override val pipApplied: Boolean,

    override val additionalAudioSourceUri: Uri = Uri.EMPTY,

    override val additionalAudioSourceVolume: Float = 1.0f,


    override val containsAudio: Boolean

) : GalleryResource(), VideoDetails {

    // Equality comes from GalleryResource instead of the generated field comparison
    override fun equals(other: Any?): Boolean = super.equals(other)

    /**
     * hashCode must come from the same source as equals; the generated one would hash every
     * property, including the mutable playFromMs, playToMs and album, so objects that compare
     * equal could hash differently.
     */
    override fun hashCode(): Int = super.hashCode()

    /**
     * Reports the natural length, not the trimmed window: with durationMs 10000, playFromMs 2000
     * and playToMs 6000 it still returns 10000.
     */
    override fun provideDuration() = durationMs
}
