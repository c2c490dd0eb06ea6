package com.fenriro.sdk.core.pip

import android.content.Context
import com.fenriro.sdk.core.gl.EglCore

/**
 * Makes the picture-in-picture video source for the camera. This base has none.
 */
open class PictureInPictureProvider {
    open fun providePictureInPictureVideoSource(context: Context, eglCore: EglCore): PictureInPictureSource? = null
}

/**
 * Playback volume of the picture-in-picture video while recording, lowered as the system volume
 * rises so the microphone does not pick it up too loud: half of full loudness at most.
 */
fun normalizePipRecordingPlaybackVolume(systemVolumeLevel: Float): Float =
    if (systemVolumeLevel <= 0f) 1.0f else (0.5f / systemVolumeLevel).coerceAtMost(1.0f)
