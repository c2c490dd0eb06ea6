package com.fenriro.sdk.core.pip

import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType

/**
 * A video played next to the camera (picture-in-picture), drawn by the render thread and heard
 * in the recording.
 */
interface PictureInPictureSource {
    fun getType(): PiPParamsSourceType
    fun init()
    fun input(files: List<PictureInPictureSourceParams>)
    fun isReadyToPlay(): Boolean
    fun prepareToPlay()
    fun play(audioDataSender: AudioDataSender?, timeBaseNs: Long)

    /**
     * The frame to draw at [timestamp], or null when there is none yet.
     */
    fun update(timestamp: Long): PictureInPictureDrawData?
    fun onUpdateFinished()
    fun seekTo(positionMs: Long)
    fun setVolume(volume: Float)
    fun stop()
    fun release()
    fun getAudioEncodeParams(): AudioEncodeSourceParams?
}
