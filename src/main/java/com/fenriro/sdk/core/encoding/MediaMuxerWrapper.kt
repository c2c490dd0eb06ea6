/*
 * Call order: prepare, then inputSurface and startRecording, then frameAvailableSoon once per
 * frame, then stopRecording, and waitForFinish last. The caller thread, a video drain thread and
 * the audio thread all meet here. lock guards the request counters, the track count and every
 * muxer write. The muxer starts only once all expected tracks (one or two) are added.
 */
package com.fenriro.sdk.core.encoding

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.encoding.sync.EncoderSync
import java.nio.ByteBuffer

/**
 * Writes an mp4: the video drawn into [inputSurface] and, when [audioEncodeData] has sources, the
 * audio the [audioSenderThreadFactory] thread encodes. Presentation times are divided by
 * [speedRatio]; audio past [totalDurationNs] (when above 0) is dropped.
 */
class MediaMuxerWrapper(
    private val context: Context?,
    private val audioSenderThreadFactory: AudioEncoderThreadFactory,
    private val outputPath: String,
    private val audioEncodeData: AudioEncodeData,
    private val encodingSync: EncoderSync?,
    private val totalDurationNs: Long,
    private val speedRatio: Float,
    private val videoFormat: MediaFormat?,
    private val videoSize: Size,
    private val isUsingHevcCodec: Boolean
) {
    private val muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    private val lock = Object()
    private lateinit var videoEncoder: MediaEncoderVideo
    private var audioEncoder: MediaEncoderAudio? = null
    private var audioThread: AudioEncoderThread? = null
    private var drainThread: Thread? = null
    private var expectedTracks = 1
    private var addedTracks = 0
    private var videoTrack = -1
    private var started = false
    private var frameRequests = 0
    private var stopRequested = false

    /**
     * Before prepare, the lateinit videoEncoder throws here.
     */
    val inputSurface: Surface
        get() = videoEncoder.inputSurface

    fun prepare() {
        videoEncoder = MediaEncoderVideo(this, encodingSync, videoFormat, videoSize, FRAME_RATE, isUsingHevcCodec)
        videoEncoder.prepare()
        if (!audioEncodeData.isEmpty) {
            expectedTracks = 2
            audioEncoder = MediaEncoderAudio(this).also { it.prepare() }
        }
    }

    fun startRecording() {
        audioEncoder?.let { encoder ->
            audioThread = audioSenderThreadFactory.startAndGet(encoder, object : AudioEncoderThread.EncoderListener {
                override fun onAudioEncodingFinished() {}
            })
        }
        drainThread = Thread({ drainVideo() }, "MediaMuxerWrapperDrain").apply { start() }
    }

    /**
     * A frame is about to be submitted to [inputSurface]; its output is drained.
     */
    fun frameAvailableSoon() = synchronized(lock) {
        // Requests are counted rather than flagged, so frames signalled faster than the drain runs
        // still each get a drain pass.
        frameRequests++
        lock.notifyAll()
    }

    fun stopRecording() = synchronized(lock) {
        stopRequested = true
        lock.notifyAll()
    }

    /**
     * Waits until everything is written and closes the file.
     */
    fun waitForFinish() {
        // Audio is stopped and joined first. stopRecording must already have been called, because
        // the drain thread returns only after a stop request.
        audioThread?.apply {
            requestStop()
            join()
        }
        drainThread?.join()
        videoEncoder.close()
        audioEncoder?.close()
        synchronized(lock) {
            // stop runs only if the muxer started, and runCatching keeps a failing stop from
            // skipping release.
            if (started) runCatching { muxer.stop() }
        }
        muxer.release()
    }

    private fun drainVideo() {
        while (true) {
            val stop = synchronized(lock) {
                while (frameRequests == 0 && !stopRequested) lock.wait()
                if (frameRequests > 0) frameRequests--
                stopRequested && frameRequests == 0
            }
            // For example, three requests followed by a stop give three AVAILABLE drains, then end
            // of input and a full drain.
            if (stop) {
                videoEncoder.signalEndOfInputStream()
                videoEncoder.drainEncoder(MediaEncoderBase.DrainMode.END_OF_STREAM)
                return
            }
            videoEncoder.drainEncoder(MediaEncoderBase.DrainMode.AVAILABLE)
        }
    }

    fun addTrack(format: MediaFormat, isVideo: Boolean): Int = synchronized(lock) {
        val track = muxer.addTrack(format)
        if (isVideo) videoTrack = track
        addedTracks++
        if (addedTracks == expectedTracks) {
            // With audio, the second addTrack starts the muxer, from whichever encoder thread
            // reports its format last.
            muxer.start()
            started = true
            lock.notifyAll()
        }
        track
    }

    fun writeSampleData(track: Int, data: ByteBuffer, info: MediaCodec.BufferInfo) = synchronized(lock) {
        if (!started) return
        val ptsNs = info.presentationTimeUs * 1000
        // Only audio is cut, and the check uses the time before speed division: a 5,000,000,000 ns
        // limit drops audio past 5,000,000 µs.
        if (totalDurationNs > 0 && track != videoTrack && ptsNs > totalDurationNs) return
        // Rewrites the caller's BufferInfo; a speedRatio of 2 turns 1,000,000 µs into 500,000 µs.
        info.presentationTimeUs = (info.presentationTimeUs / speedRatio).toLong()
        muxer.writeSampleData(track, data, info)
    }

    private companion object {
        private const val FRAME_RATE = 30f
    }
}
