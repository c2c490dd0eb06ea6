/*
 * Contract for the audio output that decoded buffers are written into, with play and pause
 * control, flushing, release and a position counted in frames.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import java.nio.ByteBuffer

interface AVPlayerAudioOutput {
    val canWriteMore: Boolean

    /**
     * Playback position in frames, not real time
     */
    val playbackPositionFrames: Long
    fun isReadyForPlayback(): Boolean
    fun isPlaying(): Boolean
    fun setPlaying(isPlaying: Boolean)
    fun write(data: ByteBuffer)
    fun flush()
    fun release()
}
