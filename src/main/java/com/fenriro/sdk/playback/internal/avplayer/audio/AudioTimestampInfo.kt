/*
 * Mutable holder of playback counters that OboeAudioOutput passes to native code to fill in; @Keep
 * keeps it from being renamed or removed by shrinking.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import androidx.annotation.Keep

@Keep
internal data class AudioTimestampInfo(
    var framesRead: Long,
    var framesAvailable: Int,
    var bufferSize: Int,
    var latencyFrames: Long
) {
    fun set(framesRead: Long, framesAvailable: Int, bufferSize: Int, latencyFrames: Long) {
        this.framesRead = framesRead
        this.framesAvailable = framesAvailable
        this.bufferSize = bufferSize
        this.latencyFrames = latencyFrames
    }
}
