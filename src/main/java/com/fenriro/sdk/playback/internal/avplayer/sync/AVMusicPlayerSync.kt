package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.core.domain.Rational

/**
 * Audio side of the sync. Both blocking calls may be released from another thread by their
 * matching cancel method, which must be called from a thread other than the waiting one.
 */
internal interface AVMusicPlayerSync {
    /**
     * Waits until the video position is known
     * and returns the total playback position.
     */
    @Throws(InterruptedException::class)
    fun retrieveNextTimestamp(): Rational

    /**
     * Signal that we intend to cancel [retrieveNextTimestamp].
     */
    fun onRetrieveNextTimestampCanceled()

    /**
     * Called when an audio frame has been processed.
     * @param timestampSec next audio buffer timestamp in music timeline.
     * @param playbackController invoked with 'false' when audio has to wait for video and with 'true' when it may resume.
     */
    @Throws(InterruptedException::class)
    fun onAudioFrameProcessed(timestampSec: Rational, playbackController: (resumed: Boolean) -> Unit)

    /**
     * Signal that we intend to cancel [onAudioFrameProcessed].
     */
    fun onAudioFrameProcessedCanceled()

    /**
     * Resets the tracked audio position.
     */
    fun resetAudio()
}
