/*
 * Declares playback operations for a track prepared from a Uri: play, seek, loop a range, change
 * volume and speed, and report positions to a registered listener.
 */
package com.fenriro.sdk.core.data

import android.net.Uri

interface AudioPlayer {
    fun hasTrack(): Boolean
    fun prepareTrack(uri: Uri)
    fun setVolume(trackVolume: Float)
    fun play(repeat: Boolean, fromMs: Long)
    fun seekTo(positionMs: Long)
    fun pause()
    fun reset(stop: Boolean = false)
    fun repeat(flag: Boolean)
    fun setSpeed(speed: Float)
    fun playRangeInLoop(fromMs: Long, toMs: Long)
    fun isPlaying(): Boolean
    fun release()
    fun setPositionUpdateListener(listener: (Long) -> Unit)
    fun removePositionUpdateListener()
}
