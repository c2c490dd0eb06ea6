/*
 * Holds a camera-recorded clip's details as a VideoDetails, defaulting to the whole clip, mp4, no
 * rotation and the CAMERA type.
 */
package com.fenriro.sdk.cameraui.ui

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails

/**
 * Because playToMs defaults to the earlier durationMs parameter, omitting it plays to the end. For
 * example, durationMs 5000 gives the range 0 to 5000.
 */
data class CameraVideoDetails(
	override val durationMs: Long,
	override val speed: Float,
	override val sourceUri: Uri = Uri.EMPTY,
	override val mimeType: String = "video/mp4",
	override var playFromMs: Long = 0,
	override var playToMs: Long = durationMs,
	override var rotation: Rotation = Rotation.ROTATION_0,
	override val type: VideoSourceType = VideoSourceType.CAMERA,
	override var imageSourceUri: Uri? = null,
	override val pipApplied: Boolean,
	override val additionalAudioSourceUri: Uri,
	override val additionalAudioSourceVolume: Float = 1f,
	override val containsAudio: Boolean
) : VideoDetails
