package com.fenriro.sdk.playback.internal

import com.fenriro.sdk.core.media.AudioSamplesHolder

/**
 * Interface definition for a callback to be invoked when a frame is received.
 */
interface PlayerAudioFrameListener {
    /**
     * Called when a frame is received
     */
    fun onAudioFrameReceived(frame: AudioSamplesHolder)

    /**
     * Called when Player was flushed
     */
    fun flush()
}
