package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import java.util.concurrent.CountDownLatch

/** Events which receives while playback
 */
internal interface PlayerCallback {
    /** Provide timestamp for next frame */
    fun provideNextTimestamp(): Rational

    /** Provide last played audio timestamp */
    fun provideLastPlayedTimestamp(): Rational?

    /** Get new audio frame */
    fun onNewFrame(frame: AudioSamplesHolder)

    /** All prepared frames were cleared */
    fun onPreviousFramesCleared(latch: CountDownLatch)

    /** [provideNextTimestamp] invocation canceled */
    fun cancelNextTimestampRetrieving()

    /** Audio playback released */
    fun onReleased()
}
