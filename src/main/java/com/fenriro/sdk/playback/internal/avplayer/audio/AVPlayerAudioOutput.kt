package com.fenriro.sdk.playback.internal.avplayer.audio

import java.nio.ByteBuffer

/**
 * AVPlayerMusic takes one instance from its provider when building its sink.
 */
interface AVPlayerAudioOutput {
    val isReadyForPlayback: Boolean
    val canWriteMore: Boolean
    var isPlaying: Boolean

    /**
     * Playback position in frames, not real time
     */
    fun getPlaybackPositionFrames(): Long
    fun write(data: ByteBuffer)
    fun flush()
    fun release()
}
