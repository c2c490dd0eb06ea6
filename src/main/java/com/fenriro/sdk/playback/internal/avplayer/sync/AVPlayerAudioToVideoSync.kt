/*
 * Keeps video drawing and music playback in step by comparing both positions on a speed-adjusted
 * timeline, with one lock and one condition shared by the video and audio threads. The video path
 * records its window position, maps it through the speed effects and blocks the draw while it
 * leads audio. The audio path records its buffer timestamp and pauses through its callback while
 * it leads video. Every position update signals the condition so the other side re-checks its
 * wait. Int.MIN_VALUE marks a position as unknown, and two cancel flags let audio-side waits end
 * early until resetAudio clears them.
 */
package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.avplayer.MonotonicClock
import com.fenriro.sdk.playback.internal.avplayer.RangeDurationHelper
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.getSpeedPosition
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.ranges.coerceAtLeast

internal class AVPlayerAudioToVideoSync(
    private val listener: AVPlayerSync.Listener,
    private val durationHelper: RangeDurationHelper
) : AVPlayerSync, AVVideoPlayerSync, AVMusicPlayerSync {

    private companion object {
        const val TAG = "AVPlayerAudioToVideoSync"

        /** Duration in milliseconds within which the video and audio players are considered to be in sync */
        const val SYNCHRONIZED_DELAY = 10L

        /** Position difference in milliseconds above which the player that is ahead waits for the other one */
        const val HALT_DELAY = 150L

        /** Lateness in milliseconds above which a frame is considered late */
        const val PTS_CORRECTION_THRESHOLD = 70

        /** Maximum number of skipped frames */
        const val MAX_SKIPPED_FRAMES_AMOUNT = 3

        /** One second in milliseconds */
        val ONE_SEC_MS_Q = Rational(1000L, 1L)
    }

    /**
     * The setter returns early on an equal value, so the listener hears only real state changes.
     */
    @Volatile
    override var playerState: PlayerState = PlayerState.IDLE
        set(value) {
            if (field == value) return
            field = value
            listener.onPlayerStateChanged(value)
        }

    override var currentWindow: Int = 0

    override var currentPositionMs: Int = 0

    private val positionUpdateLock: ReentrantLock = ReentrantLock()
    private val positionUpdateCondition: Condition = positionUpdateLock.newCondition()

    @Volatile
    private var totalVideoPosMs = Int.MIN_VALUE.toLong()

    @Volatile
    private var totalVideoSpeedPosMs = Int.MIN_VALUE.toLong()

    @Volatile
    private var totalAudioSpeedPosMs = Int.MIN_VALUE.toLong()

    private var speedEffects: Iterable<SpeedTimedEffect> = emptyList()

    private var skippedVideoFrames = 0

    @Volatile
    private var isAudioSyncCanceled = false

    @Volatile
    private var isAudioTimestampSyncCanceled = false

    /**
     * Delegates to playerState, so setting videoState also notifies the listener.
     */
    override var videoState: PlayerState by this::playerState

    override fun onVideoFrameDrawPending(window: Int, positionInWindowMs: Long): Long {
        currentWindow = window
        val windowStartUs = durationHelper.getPosition(currentWindow).startUs
        // Position inside the window, clamped at zero: 5300 ms with a window start of 5,000,000 µs
        // gives 300.
        currentPositionMs =
            positionInWindowMs.minus(CoreTimeUtils.micro2milli(windowStartUs)).coerceAtLeast(0)
                .toInt()
        // Stays 0 when the draw is not held; otherwise it ends up as the monotonic time spent
        // waiting.
        var syncDelayBeginTime = 0L

        // block video drawing while it is ahead of audio
        positionUpdateLock.withLock {
            totalVideoPosMs =
                durationHelper.getTotalPositionFromWindowPositionMs(
                    currentWindow,
                    currentPositionMs.toLong()
                )
            // Comparisons use speed positions, so audio and video are matched after speed effects
            // are applied.
            totalVideoSpeedPosMs = speedEffects.getSpeedPosition(totalVideoPosMs)
            // Wakes a blocked retrieveNextTimestamp or a waiting audio frame, because the video
            // position has just changed.
            positionUpdateCondition.signalAll()

            if (videoState == PlayerState.PLAYING) {
                // While audio is unknown, its Int.MIN_VALUE makes this difference huge, so a
                // playing video waits for the first audio frame.
                val speedPosDiff = totalVideoSpeedPosMs - totalAudioSpeedPosMs
                if (speedPosDiff > HALT_DELAY) {
                    if (totalAudioSpeedPosMs != Int.MIN_VALUE.toLong()) {
                        SdkLogger.debug(
                            TAG,
                            "VIDEO WAIT videoPos: $totalVideoPosMs videoSpeedPos: $totalVideoSpeedPosMs audioSpeedPos: $totalAudioSpeedPosMs delay: $speedPosDiff"
                        )
                    }

                    syncDelayBeginTime = MonotonicClock.currentMonoUs
                    // The wait starts above HALT_DELAY but ends only within SYNCHRONIZED_DELAY.
                    // With video at 1200 and audio at 1000, the lead is 200, so the draw blocks
                    // until audio reaches at least 1190.
                    while (totalVideoSpeedPosMs - totalAudioSpeedPosMs > SYNCHRONIZED_DELAY) {
                        // wait until audio player catches up
                        positionUpdateCondition.await()
                    }
                    syncDelayBeginTime = MonotonicClock.currentMonoUs - syncDelayBeginTime
                }
            }
        }
        return syncDelayBeginTime
    }

    /**
     * A frame counts as late when the clock is more than 70 ms past its timestamp. Skipping stops
     * once the counter exceeds MAX_SKIPPED_FRAMES_AMOUNT.
     */
    override fun shouldSkipVideoFrame(timestampUs: Long): Boolean {
        // skip late frames, but not too many in a row
        return CoreTimeUtils.micro2milli(MonotonicClock.currentMonoUs - timestampUs) > PTS_CORRECTION_THRESHOLD
                && skippedVideoFrames <= MAX_SKIPPED_FRAMES_AMOUNT
    }

    override fun onVideoFrameSkipped() {
        val skippedFrames = (++skippedVideoFrames)
        SdkLogger.warning(TAG, "Skip frame: $skippedFrames")
    }

    override fun onVideoFrameProcessed(nextTimestampUs: Long): Long {
        // Each processed frame lowers the skip counter by one, never below zero, so a later run of
        // late frames can be skipped again.
        skippedVideoFrames = max(skippedVideoFrames - 1, 0)
        // If the next frame is already too late, the schedule is rebased to the current time
        // instead of chasing the old timestamp.
        return if (CoreTimeUtils.micro2milli(MonotonicClock.currentMonoUs - nextTimestampUs) > PTS_CORRECTION_THRESHOLD) {
            MonotonicClock.currentMonoUs
        } else nextTimestampUs
    }

    override fun onVideoFrameDrawProcessed() {
        listener.onPositionChanged(currentWindow, currentPositionMs)
    }

    @Throws(InterruptedException::class)
    override fun onAudioFrameProcessed(
        timestampSec: Rational,
        playbackController: (resumed: Boolean) -> Unit
    ) {
        positionUpdateLock.withLock {
            // Seconds to milliseconds: a timestamp of 3/2 s becomes 1500.
            totalAudioSpeedPosMs = (timestampSec * ONE_SEC_MS_Q).toLong()
            positionUpdateCondition.signalAll()

            val speedPosDiff = totalAudioSpeedPosMs - totalVideoSpeedPosMs
            // When the video position is unknown, the difference is huge, so audio waits for the
            // first video frame unless it is canceled.
            if (!isAudioSyncCanceled && speedPosDiff > HALT_DELAY) {
                if (totalVideoSpeedPosMs != Int.MIN_VALUE.toLong()) {
                    SdkLogger.debug(
                        TAG,
                        "AUDIO WAIT videoSpeedPos: $totalVideoSpeedPosMs audioSpeedPos: $totalAudioSpeedPosMs delay: $speedPosDiff"
                    )
                }

                // The callback pauses audio before blocking and resumes it afterwards, including
                // when the wait ends through cancellation.
                playbackController(false)
                while (!isAudioSyncCanceled && totalAudioSpeedPosMs - totalVideoSpeedPosMs > SYNCHRONIZED_DELAY) {
                    positionUpdateCondition.await()
                }
                playbackController(true)
            }
        }
    }

    override fun onAudioFrameProcessedCanceled() {
        // The flag is set before signalling, so the woken waiter sees it when it re-checks its
        // loop condition.
        isAudioSyncCanceled = true
        positionUpdateLock.withLock {
            positionUpdateCondition.signalAll()
        }
    }

    override fun onRestarted() {
        listener.onRestarted()
    }

    /**
     * Runs in the flush that comes before each seek's latch is counted down, so a cancel of an earlier wait for
     * the next timestamp is dropped here, and a cancel that comes after the seek (a release) is kept for its wait.
     * The flush's own cancel of the audio wait is dropped here too, once the frame it stopped has ended.
     */
    override fun resetAudio() {
        isAudioTimestampSyncCanceled = false
        isAudioSyncCanceled = false
        positionUpdateLock.withLock {
            // Marks audio as unknown, so a playing video waits again for the next audio frame.
            totalAudioSpeedPosMs = Int.MIN_VALUE.toLong()
        }
    }

    override fun resetVideo() {
        positionUpdateLock.withLock {
            // Clearing the video position makes retrieveNextTimestamp block and audio wait until a
            // new frame is drawn.
            totalVideoPosMs = Int.MIN_VALUE.toLong()
            totalVideoSpeedPosMs = Int.MIN_VALUE.toLong()
        }
    }

    @Throws(InterruptedException::class)
    override fun retrieveNextTimestamp(): Rational {
        // Skips the lock when the position is already known. Under the lock, the loop re-checks
        // both the flag and the position after each signal.
        if (totalVideoPosMs < 0L) {
            positionUpdateLock.withLock {
                while (!isAudioTimestampSyncCanceled && totalVideoPosMs < 0L) {
                    positionUpdateCondition.await()
                }
            }
        }

        // Cancellation takes priority and returns -1 even when a position is known. Otherwise,
        // 2500 ms becomes the Rational 2500/1000 seconds.
        if (isAudioTimestampSyncCanceled) {
            return Rational(-1L)
        } else {
            return Rational(totalVideoPosMs, 1000L)
        }
    }

    override fun onRetrieveNextTimestampCanceled() {
        isAudioTimestampSyncCanceled = true
        positionUpdateLock.withLock {
            positionUpdateCondition.signalAll()
        }
    }

    /**
     * Read by the video path on each draw to convert window positions into speed positions.
     */
    override fun setSpeedEffects(speedEffects: Iterable<SpeedTimedEffect>) {
        this.speedEffects = speedEffects
    }
}
