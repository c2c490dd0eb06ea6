/*
 * Runs a thread that takes sample, flush and release events from a queue and writes samples to an
 * AVPlayerAudioOutput, reporting output positions to the sync object. flush cancels the frame in
 * progress from the caller's thread and queues a Flush for the sink thread to finish, and release
 * then ends the loop.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.avplayer.sync.AVMusicPlayerSync
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** This simple audio sink controls audio playback (play/pause/flush) and provides transcoded data (sink)
 * to the even internal handler
 */
internal class AudioSink(
    private val sync: AVMusicPlayerSync,
    private val audioListener: PlayerAudioFrameListener?,
    private val onBufferReleased: () -> Unit,
    private val audioOutput: AVPlayerAudioOutput,
) : Thread("AVPlayerAudioSink") {

    /**
     * Set by flush to abort handleFrame's write loop and any wait in it; cleared again by
     * handleFlush on the sink thread.
     */
    @Volatile
    private var isCurrentFrameCanceled = false

    @Volatile
    private var isPlaying = false

    /**
     * The sink thread waits on this condition while paused with a full output; setPlaying(true)
     * and flush signal it.
     */
    private val playingLock = ReentrantLock()
    private val playingStartCondition = playingLock.newCondition()

    private val eventsQueue = LinkedBlockingQueue<Event>(Int.MAX_VALUE)

    /**
     * Passed to sync: the output plays only if sync asks for it and the sink itself is playing,
     * and the lock keeps it from interleaving with setPlaying.
     */
    private val syncPlaybackCallback = { shouldBePlaying: Boolean ->
        playingLock.withLock { audioOutput.setPlaying(shouldBePlaying && isPlaying) }
    }

    @Volatile
    private var firstSamplesTimestampSec = Rational()
    private var previousPlayedTimestamp: Rational = Rational(-1)

    /** Feed audio to sink */
    fun write(frame: AudioSamplesHolder) = eventsQueue.put(Event.Samples(frame))

    private fun handleFrame(frame: AudioSamplesHolder) {

        val samplesBuffer = frame.buffer

        // After a flush reset, the first frame's timestamp becomes the base that
        // lastPlayedTimestamp adds output frames to.
        if (firstSamplesTimestampSec.num == -1L) {
            firstSamplesTimestampSec = frame.timestampSec
        }

        // The listener gets a direct copy, and rewinding to position zero lets the output still
        // read the source in full.
        audioListener?.apply {
            val dataBuffer = ByteBuffer.allocateDirect(samplesBuffer.remaining())
            dataBuffer.put(samplesBuffer).rewind()
            samplesBuffer.rewind()
            onAudioFrameReceived(SimpleAudioSamplesHolder(frame.timestampSec, dataBuffer))
        }
        // Output writes can be partial, so this repeats until the buffer is used up or canceled,
        // blocking only while paused with a full output.
        while (samplesBuffer.hasRemaining() && !isCurrentFrameCanceled) {
            audioOutput.write(samplesBuffer)
            notifySync()
            if (!isPlaying && !isCurrentFrameCanceled) {
                if (!audioOutput.canWriteMore) {
                    playingLock.withLock {
                        while (!isPlaying && !isCurrentFrameCanceled) {
                            playingStartCondition.await()
                        }
                    }
                }
            }
        }
        // Also runs for a canceled frame, so its buffer is returned.
        frame.release()
        onBufferReleased.invoke()
    }

    private fun notifySync() {
        // Reports the position only when it changed and no flush is pending.
        lastPlayedTimestamp?.takeIf {
            !isCurrentFrameCanceled && previousPlayedTimestamp != it
        }?.also {
            previousPlayedTimestamp = it
            sync.onAudioFrameProcessed(it, syncPlaybackCallback)
        }
    }

    fun flush(latch: CountDownLatch? = null) {

        // clear cached events to return buffers
        val list = mutableListOf<Event>()
        // Queued samples are released, waiting flush latches counted down, and a Release is put
        // back so shutdown is not lost.
        eventsQueue.drainTo(list)
        list.forEach {
            when (it) {
                is Event.Samples -> it.holder.release()
                is Event.Flush -> it.latch?.countDown()
                is Event.Release -> eventsQueue.put(it)
            }
        }
        isCurrentFrameCanceled = true
        // Wakes a sink thread parked in handleFrame so it sees the cancel flag.
        playingLock.withLock {
            playingStartCondition.signalAll()
        }
        sync.onAudioFrameProcessedCanceled()
        // The caller's latch is counted down only after handleFlush has reset state on the sink
        // thread.
        eventsQueue.put(Event.Flush(latch))
    }

    /**
     * Example: a base of 10 s and 24000 played frames at a 48000 Hz rate give 10.5 s; a negative
     * position yields null.
     */
    val lastPlayedTimestamp: Rational? get() = audioOutput
        .playbackPositionFrames
        .takeIf { it >= 0 }
        ?.let { rawFrames ->
            firstSamplesTimestampSec + Rational(
                rawFrames,
                RecordingParams.audioSampleRate.toLong()
            )
        }

    fun isPlaying(): Boolean {
        return isPlaying
    }

    fun release() {
        audioOutput.setPlaying(false)
        flush()
        eventsQueue.put(Event.Release)
        // Joining before releasing the output keeps the sink thread from writing to a released
        // output.
        join()
        audioOutput.release()
    }

    override fun run() {
        loop@ while (true) {
            val event = eventsQueue.take()
            when (event) {
                is Event.Samples -> handleFrame(event.holder)
                is Event.Flush -> handleFlush(event.latch)
                is Event.Release -> break@loop
            }
        }
    }

    private fun handleFlush(latch: CountDownLatch?) {
        playingLock.withLock {
            audioListener?.flush()
            sync.resetAudio()
            audioOutput.flush()
            firstSamplesTimestampSec = Rational(-1)
            previousPlayedTimestamp = Rational(-1)
            isCurrentFrameCanceled = false
            latch?.countDown()
        }
    }

    fun setPlaying(isPlaying: Boolean) {
        playingLock.withLock {
            // Repeated calls with the same value do nothing, and only a start signals the waiting
            // sink thread.
            if (this.isPlaying != isPlaying) {
                this.isPlaying = isPlaying
                audioOutput.setPlaying(isPlaying)
                if (isPlaying) {
                    playingStartCondition.signalAll()
                }
            }
        }
    }

    sealed class Event {
        data class Samples(val holder: AudioSamplesHolder) : Event()
        data class Flush(val latch: CountDownLatch?) : Event()
        object Release : Event()
    }
}
