package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.playback.PlayerState

/**
 * Video side of the sync: the video player reports its frames and may be held back or told to
 * skip late frames.
 */
internal interface AVVideoPlayerSync {
    var videoState: PlayerState

    /**
     * Called before a frame is drawn; blocks while video is ahead of audio and returns the time
     * spent waiting, in microseconds.
     */
    fun onVideoFrameDrawPending(window: Int, positionInWindowMs: Long): Long

    fun onVideoFrameDrawProcessed()

    fun shouldSkipVideoFrame(timestampUs: Long): Boolean

    fun onVideoFrameSkipped()

    /**
     * Returns the deadline to present the next frame at.
     */
    fun onVideoFrameProcessed(nextTimestampUs: Long): Long

    fun onRestarted()

    fun resetVideo()
}
