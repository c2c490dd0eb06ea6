package com.fenriro.sdk.core.pip

import android.content.Context
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType

/**
 * Makes the picture-in-picture video source for the camera. This base gives an idle source that
 * never has a frame or sound.
 */
open class PictureInPictureProvider {
    open fun providePictureInPictureVideoSource(context: Context, eglCore: EglCore): PictureInPictureSource? =
        IdlePictureInPictureSource()
}

private class IdlePictureInPictureSource : PictureInPictureSource {
    override fun getType() = PiPParamsSourceType.EXTRA
    override fun init() {}
    override fun input(files: List<PictureInPictureSourceParams>) {}
    override fun isReadyToPlay() = true
    override fun prepareToPlay() {}
    override fun play(audioDataSender: AudioDataSender?, timeBaseNs: Long) {}
    override fun update(timestamp: Long): PictureInPictureDrawData? = null
    override fun onUpdateFinished() {}
    override fun seekTo(positionMs: Long) {}
    override fun setVolume(volume: Float) {}
    override fun stop() {}
    override fun release() {}
    override fun getAudioEncodeParams(): AudioEncodeSourceParams? = null
}

/**
 * Playback volume of the picture-in-picture video while recording, lowered as the system volume
 * rises so the microphone does not pick it up too loud: half of full loudness at most.
 */
fun normalizePipRecordingPlaybackVolume(systemVolumeLevel: Float): Float =
    if (systemVolumeLevel <= 0f) 1.0f else (0.5f / systemVolumeLevel).coerceAtMost(1.0f)
