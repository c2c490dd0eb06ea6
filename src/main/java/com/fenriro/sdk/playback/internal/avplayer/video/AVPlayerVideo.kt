/*
 * Plays a list of video ranges by keeping an ordered set of decoder workers, one per range or two
 * when there is only one, and turning their output into frames for a frame listener. Decoder
 * callbacks become SendDecodedData messages on the player handler, and handleGetDecodedData routes
 * each one by whether its worker is the current one. The current worker's frames get a
 * presentation time, are paced on the monotonic clock through previousPresentUs and
 * previousMonoUs, and come back as SendDrawFrame messages due at that time, which are uploaded or
 * wrapped and handed on. setVideoRanges rebuilds the workers, then seeks, then starts up to three
 * of them. Release and seeks stop scheduled workers and wait for their Finish or Error before the
 * callback fires or decoding restarts.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import android.content.Context
import android.opengl.GLES20
import android.util.Size

import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.avplayer.MonotonicClock
import com.fenriro.sdk.playback.internal.avplayer.sync.AVVideoPlayerSync
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.MediaGLUtils
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.DecodedData
import com.fenriro.sdk.ve.processing.VideoDecoderWorker

import java.lang.ref.WeakReference

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.properties.Delegates

/**
 * drawSize only seeds the mutable drawSize property; sync is asked on every frame whether to skip
 * it and when it is due.
 */
internal class AVPlayerVideo(
    private val context: Context,
    private val frameListener: PlayerVideoFrameListener,
    drawSize: Size,
    private val videoDecoderFactory: VideoDecoderFactory,
    private val sync: AVVideoPlayerSync
) {

    companion object {
        private const val TAG = "AVPlayerVideo"

        /**
         * All sentinels are negative, so the handlers' single `presentationTimeUs < 0` check stops
         * every one of them from being drawn.
         */
        private const val PRESENTATION_TIME_SKIP = -1L
        private const val PRESENTATION_TIME_STOP = -2L
        private const val PRESENTATION_TIME_RELEASE = -3L
        private const val PRESENTATION_TIME_ERROR = -4L
        private const val PRESENTATION_TIME_SEEK_PERFORMED = -5L

        /**
         * startDecoders walks at most this many slots ahead of the current one, and the scheduler
         * is built with the same limit.
         */
        private const val MAX_CONCURRENT_DECODERS = 3
    }

    /**
     * Set by seekTo and cleared by the current worker's first drawable frame. While set, a frame
     * past the range end is not stopped if the seek was clamped to that end, and the last pre-seek
     * worker to finish restarts the decoders.
     */
    private var isSeekInProgress = false

    /** The current playback state of player. */
    var isPlaying = false
        set(value) {
            // Repeated assignments are ignored, so onPlayStateChanged runs only on a real change;
            // pausing twice does not move the pause start time.
            if (field == value) return
            field = value
            onPlayStateChanged(value)
        }

    /**
     * Flag that enables/disables repeat playback
     */
    var repeat = false

    var drawSize = drawSize
        set(value) {
            field = value
            // Updates the shown frame's params so a redraw uses the new size; later frames get it
            // through DecodeParams.update.
            lastSentFrame?.params?.setDrawSize(value)
        }

    /**
     * Playback items
     */
    private var videoRanges = listOf<VideoRecordRange>()

    var listener: Listener? = null

    interface Listener {
        fun onError(error: PlaybackError)
    }

    /**
     * Playback speed
     */
    var speed = 1f

    private val handler = PlayerHandler(WeakReference(this))

    /**
     * Set at draw time; setVideoRanges falls back to this window and position when the current
     * worker survives.
     */
    private var currentPositionMs = 0L
    /**
     * -1 means no time anchor yet; the next frame anchors its timestamp to the current monotonic
     * time.
     */
    private var previousPresentUs = -1L
    /**
     * Monotonic time, in microseconds, at which the last accepted frame is due.
     */
    private var previousMonoUs = 0L
    private var currentWindow = 0

    /**
     * -1 means no seek is pending on the current worker; while set, that worker's frames are
     * skipped until a SeekPerformed with this exact position arrives.
     */
    private var seekPositionUs = -1L

    /**
     * Non-zero while paused and zero while playing; it starts at construction time, so the player
     * begins paused.
     */
    private var pauseTimeMonoUs = MonotonicClock.currentMonoUs

    /**
     * Lets a draw message through while paused; set after seeks and fallback swaps, cleared after
     * each draw.
     */
    private var shouldForceDrawFrame = true

    /**
     * Kept in range order, since seekTo uses the window index directly as the slot index.
     */
    private val decoders = mutableListOf<VideoDecoderWorker>()
    /**
     * Scheduled workers being stopped for a seek; once the last one releases, startDecoders runs
     * again.
     */
    private var decodersToTerminateBeforeSeek = listOf<VideoDecoderWorker>()
    /**
     * Each change tells the scheduler which worker is now current.
     */
    private var currentDecoderIndex: Int by Delegates.observable(0) { _, _, newIndex ->
        decoders.getOrNull(newIndex)?.let {
            workersScheduler.onCurrentDecoderChanged(it.id)
        }
    }
    /**
     * Scheduled workers stopped by recreate or release; when it empties during release, the
     * release callback fires.
     */
    private var decodersToTerminate = listOf<VideoDecoderWorker>()

    /**
     * Three texture names per buffer-output worker, made on its first frame and deleted when the
     * worker is released.
     */
    private val yuvTextures = mutableMapOf<VideoDecoderWorker, IntArray>()

    private var lastSentFrame: PlayerVideoFrameListener.Frame? = null
    private var onReleasedCb: (() -> Unit)? = null

    private val workersScheduler = AVPlayerWorkerScheduler(MAX_CONCURRENT_DECODERS)

    /**
     * Drops both queues for this worker and gives any frame data back through
     * releasePreviousDecodedData; Finish or Error entries also tell the scheduler the worker is
     * done.
     */
    private fun VideoDecoderWorker.clearMessages() {
        handler.clearPendingMessages(this)
            .plus(handler.clearNotProcessedMessages(this))
            .forEach { msg ->
                msg.data.releasePreviousDecodedData(this)
            }
    }

    private fun IntArray.clearTexturesData() {
        // Deletes every name in the array, which is three for the YUV sets made here.
        GLES20.glDeleteTextures(size, this, 0)
        BnBGLUtils.checkGlErrorNoException("Clear YUV Textures")
    }

    /**
     * fallback false asks for texture output; true makes a buffer-output worker, and isFallback
     * reads this back from the callback.
     */
    private fun VideoRecordRange.createDecoder(fallback: Boolean): VideoDecoderWorker =
        VideoDecoderWorker(
            context = context,
            videoDecoderFactory = videoDecoderFactory,
            surfaceLockFactory = ::createSurfaceLock,
            drawSize = drawSize,
            videoRange = this,
            callback = createDecoderCallback(fallback),
            drawThreadHandler = handler
        )

    private fun createDecoderCallback(
        fallback: Boolean
    ) = object : VideoDecoderWorker.Callback {
        override fun useTextureOutput() = !fallback

        override fun onDataAvailable(worker: VideoDecoderWorker, data: DecodedData) {
            val msg = PlayerMessage.SendDecodedData(worker, data)
            // Data produced on the handler's own thread is handled inline; any other thread posts
            // it.
            if (Thread.currentThread() == handler.looper.thread) {
                handler.process(this@AVPlayerVideo, msg)
            } else {
                handler.sendPlayerMessage(msg)
            }
        }
    }

    private fun createSurfaceLock() = AVPlayerSurfaceLock()

    private fun drawFrameData(
        worker: VideoDecoderWorker,
        decodedData: DecodedData.Buffer
    ): PlayerVideoFrameListener.Frame {
        // Textures are made only while all three names are still zero, so storage is sized from
        // the worker's first frame and later frames only upload data.
        val textures = yuvTextures.getOrPut(worker) { IntArray(3) }
        if (textures.all { it == 0 }) {
            textures.initializeTexturesData(decodedData.params)
        }

        MediaGLUtils.updateTexturesData(decodedData.params, textures, decodedData.data)
        // Applies the range's rotation, draw size and draw params to the frame's params.
        decodedData.params.update(worker.videoRange)

        return PlayerVideoFrameListener.Frame.Yuv(textures, decodedData.data, decodedData.params)
    }

    private fun drawSurfaceTexture(
        worker: VideoDecoderWorker,
        decodedData: DecodedData.Texture
    ): PlayerVideoFrameListener.Frame {
        // No upload is needed here; the frame wraps the decoder's own texture name.
        decodedData.params.update(worker.videoRange)
        return PlayerVideoFrameListener.Frame.Rgb(decodedData.texName, decodedData.params)
    }

    /**
     * Stops the worker and drains its queued messages: frame data goes back to the decoder, while
     * Finish and Error go through handlePlayerMessage so the usual release bookkeeping still runs.
     */
    private fun VideoDecoderWorker.finish() {
        requestStop()

        handler.clearPendingMessages(this)
            .plus(handler.clearNotProcessedMessages(this))
            .forEach { msg ->
                when (val data = msg.data) {
                    is DecodedData.Texture -> {
                        data.lock.unlock()
                    }
                    is DecodedData.Buffer -> {
                        releaseBuffer(data.dataIndex)
                    }
                    is DecodedData.Finish -> {
                        handlePlayerMessage(msg)
                    }
                    is DecodedData.Error -> {
                        handlePlayerMessage(msg)
                    }
                    else -> {
                        SdkLogger.warning(TAG, "finish : unhandled state - $data")
                    }
                }
            }
    }

    /**
     * The window is the overlap of the play range and the worker's decoded timestamps. Example:
     * play 1000–5000 ms with timestamps 1_033_000–4_980_000 gives 1_033_000–4_980_000. A seek to
     * 5000 ms makes latestSeekTime 4_980_000 equal the end, so during that seek a frame at
     * 4_990_000 is not stopped but returned, which lets the seek show the last frame.
     */
    private fun VideoDecoderWorker.adjustDrawTimestampUs(timeOnSourceUs: Long): Long {
        val startTimeUs = max(
            CoreTimeUtils.milli2micro(videoRange.playFromMs),
            videoRangeTimestampsUs.first
        )
        val endTimeUs = min(
            CoreTimeUtils.milli2micro(videoRange.playToMs),
            videoRangeTimestampsUs.last
        )

        val latestSeekTime = min(latestSeekPositionUs, endTimeUs)

        val isCurrentDecoder = decoders.getOrNull(currentDecoderIndex) == this
        // A stopping worker, or the current one with a seek still pending, has its frames skipped.
        return if (isStopRequested || (isCurrentDecoder && seekPositionUs != -1L)) {
            PRESENTATION_TIME_SKIP
        } else if (
            CoreTimeUtils.milli2micro(CoreTimeUtils.micro2milli(timeOnSourceUs)) > endTimeUs &&
            (!isCurrentDecoder || !isSeekInProgress || endTimeUs != latestSeekTime)
        ) {
            PRESENTATION_TIME_STOP
        } else if (isCurrentDecoder && latestSeekTime > timeOnSourceUs) {
            PRESENTATION_TIME_SKIP
        } else if (timeOnSourceUs >= startTimeUs) {
            timeOnSourceUs
        } else {
            PRESENTATION_TIME_SKIP
        }
    }

    /**
     * Only frame kinds get a real timestamp; every other kind maps to its sentinel.
     */
    private fun DecodedData.getPresentationTimestampUs(worker: VideoDecoderWorker) =
        when (this) {
            is DecodedData.Texture -> worker.adjustDrawTimestampUs(presentationTimeUs)
            is DecodedData.Buffer -> worker.adjustDrawTimestampUs(presentationTimeUs)
            is DecodedData.SeekPerformed -> PRESENTATION_TIME_SEEK_PERFORMED
            is DecodedData.Error -> PRESENTATION_TIME_ERROR
            is DecodedData.Finish -> PRESENTATION_TIME_RELEASE
        }

    /**
     * Handles output from the current worker: sentinels trigger stop, seek, fallback or advance,
     * and a real timestamp is paced and posted as a draw message.
     */
    private fun handleCurrentDecoderData(worker: VideoDecoderWorker, decodedData: DecodedData) {
        val presentationTimeUs = decodedData.getPresentationTimestampUs(worker)
        when (presentationTimeUs) {
            PRESENTATION_TIME_SKIP -> {
                decodedData.releasePreviousDecodedData(worker)
            }
            PRESENTATION_TIME_STOP -> {
                worker.requestStop()
                // The stop is requested before the data is released.
                decodedData.releasePreviousDecodedData(worker)
            }
            PRESENTATION_TIME_SEEK_PERFORMED -> {
                // Frames queued behind it are the seek's own: the seek already cleared those from before it.
                val seekDecodedPosition = (decodedData as DecodedData.SeekPerformed).seekPositionUs
                // A SeekPerformed from an older seek has a different position, so the newer seek
                // stays pending.
                if (seekDecodedPosition == seekPositionUs) {
                    seekPositionUs = -1L
                }
            }
            PRESENTATION_TIME_ERROR -> {
                worker.release()
                // A fallback decoder that fails again reports an error. A texture decoder is
                // replaced by a buffer-output fallback that resumes at a pending seek's target, or
                // else at the last presented position.
                if (worker.isFallback()) {
                    listener?.onError(
                        PlaybackError.Video.Source("", null)
                    )
                } else {
                    val newWorker = worker.videoRange.createDecoder(fallback = true)
                    // Example: last presented 2_400_000 µs with no seek pending resumes the
                    // fallback at 2_400_000; with no frame presented yet it resumes at 0.
                    if (seekPositionUs == -1L) seekPositionUs = previousPresentUs.coerceAtLeast(0L)
                    newWorker.seekTo(seekPositionUs)
                    previousPresentUs = -1

                    shouldForceDrawFrame = true

                    workersScheduler.scheduleIfNeeded(newWorker.id, newWorker)
                    // The replacement takes the same slot, so currentDecoderIndex now points at
                    // it.
                    decoders[currentDecoderIndex] = newWorker
                }
            }
            PRESENTATION_TIME_RELEASE -> {
                worker.release()
                val index = decoders.indexOf(worker)
                // A fresh worker of the same output kind takes the slot, so it is ready when the
                // range comes round again.
                decoders[index] = worker.videoRange.createDecoder(fallback = worker.isFallback())
                startNextDecoder()
            }
        }

        if (presentationTimeUs < 0) return
        // The first drawable frame after a seek ends the seek.
        isSeekInProgress = false

        if (previousPresentUs == -1L) {
            previousMonoUs = MonotonicClock.currentMonoUs
            previousPresentUs = presentationTimeUs
        }

        // A frame earlier than the last presented one is dropped.
        if (presentationTimeUs < previousPresentUs) {
            decodedData.releasePreviousDecodedData(worker)
            return
        }

        val pass = presentationTimeUs - previousPresentUs
        previousPresentUs += pass
        // Playback speed scales the wait: at speed 2, frames 33_000 µs apart are due 16_500 µs
        // apart.
        previousMonoUs += (pass / this.speed).roundToLong()

        // When sync reports the frame as late, it is dropped and its data returned.
        if (sync.shouldSkipVideoFrame(previousMonoUs)) {
            sync.onVideoFrameSkipped()
            decodedData.releasePreviousDecodedData(worker)
            return
        }

        // Sync may move the due time, and the moved value becomes the new anchor.
        previousMonoUs = sync.onVideoFrameProcessed(previousMonoUs)
        val msg = PlayerMessage.SendDrawFrame(worker, decodedData, presentationTimeUs)
        // The draw message is posted with the due time in milliseconds.
        handler.sendPlayerMessage(msg, CoreTimeUtils.micro2milli(previousMonoUs))
    }

    private fun handleDrawDecodedData(worker: VideoDecoderWorker, decodedData: DecodedData, initialPresentTimeUs: Long) {
        // Re-anchors if a seek or window change cleared the anchor after this message was posted.
        if (previousPresentUs == -1L) {
            previousMonoUs = MonotonicClock.currentMonoUs
            previousPresentUs = initialPresentTimeUs
        }
        currentPositionMs = CoreTimeUtils.micro2milli(initialPresentTimeUs)
        // The window is found by mediaId in the current range list.
        currentWindow = videoRanges.indexOfFirst { it.mediaId == worker.videoRange.mediaId }

        sync.videoState = if (isPlaying) PlayerState.PLAYING else PlayerState.IDLE
        // The offset sync returns is added to the due time of the following frames.
        previousMonoUs += sync.onVideoFrameDrawPending(currentWindow, currentPositionMs)

        frameListener.onBeginVideoFrameReceive()

        val frame = when (decodedData) {
            is DecodedData.Buffer -> drawFrameData(worker, decodedData)
            is DecodedData.Texture -> drawSurfaceTexture(worker, decodedData)
            else -> error("Unsupported")
        }

        lastSentFrame = frame
        frameListener.onVideoFrameReceived(frame)

        // The data goes back to the decoder only after the listener has been given the frame.
        decodedData.releasePreviousDecodedData(worker)

        sync.onVideoFrameDrawProcessed()
        // Lets held-back messages for this worker go through now that a frame has been drawn.
        handler.flushNotProcessedMessages(worker)
        shouldForceDrawFrame = false

        if (pauseTimeMonoUs != 0L) {
            // While paused, a forced draw moves the pause start to now, so resuming shifts time
            // only by the pause left after the draw.
            pauseTimeMonoUs = MonotonicClock.currentMonoUs
        }
    }

    private fun handleGetDecodedData(worker: VideoDecoderWorker, decodedData: DecodedData) {
        val index = decoders.indexOf(worker)
        // A worker no longer in the list gets index -1, so it is handled as not current.
        if (index == currentDecoderIndex) {
            handleCurrentDecoderData(worker, decodedData)
        } else {
            handleOtherDecoderData(worker, decodedData)
        }
    }

    /**
     * Handles output from workers that are decoding ahead or shutting down. Their Finish or Error
     * drives replacement and the seek and release waits, and their frames are posted but
     * shouldProcessMessage declines them unless the worker has become current.
     */
    private fun handleOtherDecoderData(worker: VideoDecoderWorker, decodedData: DecodedData) {
        val index = decoders.indexOf(worker)
        val presentationTimeUs = decodedData.getPresentationTimestampUs(worker)
        when (presentationTimeUs) {
            PRESENTATION_TIME_SKIP -> {
                decodedData.releasePreviousDecodedData(worker)
            }
            PRESENTATION_TIME_STOP -> {
                decodedData.releasePreviousDecodedData(worker)
                worker.requestStop()
            }
            PRESENTATION_TIME_RELEASE -> {
                worker.release()

                // After recreate or release the worker may no longer be listed, and then it is not
                // replaced.
                if (index != -1) {
                    decoders[index] = worker.videoRange.createDecoder(fallback = worker.isFallback())
                }
                decodersToTerminateBeforeSeek = decodersToTerminateBeforeSeek - worker
                // Once the last scheduled pre-seek worker has released, decoding restarts and the
                // current worker's held messages are flushed.
                if (isSeekInProgress && decodersToTerminateBeforeSeek.isEmpty()) {
                    startDecoders()
                    decoders.getOrNull(currentDecoderIndex)?.let { handler.flushNotProcessedMessages(it) }
                }

                decodersToTerminate = decodersToTerminate - worker
            }
            PRESENTATION_TIME_ERROR -> {
                worker.release()
                if (index != -1) {
                    // The replacement always uses texture output, whatever the failed worker used.
                    decoders[index] = worker.videoRange.createDecoder(fallback = false)
                }

                decodersToTerminate = decodersToTerminate - worker
            }
        }

        // Release completes when the last scheduled worker has terminated; release() clears the
        // list, so these messages all arrive here.
        if (onReleasedCb != null && decodersToTerminate.isEmpty()) {
            // all workers are released, release scheduler manually
            workersScheduler.release()
            onReleasedCb?.invoke()
            onReleasedCb = null
        }

        if (presentationTimeUs < 0) return
        val msg = PlayerMessage.SendDrawFrame(worker, decodedData, presentationTimeUs)
        // Posted for the current due time, previousMonoUs, and not for a time of its own.
        handler.sendPlayerMessage(msg, CoreTimeUtils.micro2milli(previousMonoUs))
    }

    private fun IntArray.initializeTexturesData(params: DecodeParams) {
        // Generates the three names, then allocates storage matching the frame format.
        BnBGLUtils.makeYUVTextures(this)
        MediaGLUtils.createTextureStorage(params, this)
    }

    private fun VideoDecoderWorker.isFallback() = !callback.useTextureOutput()

    private fun onPlayStateChanged(isPlaying: Boolean) {
        if (isPlaying) {
            // Resuming pushes the due time forward by the pause length: paused at 10_000_000 and
            // resumed at 13_000_000 adds 3_000_000. With no anchor yet, previousMonoUs is 0 and
            // nothing is added.
            val pauseDiffTimeUs = if (pauseTimeMonoUs != 0L && previousMonoUs != 0L) {
                MonotonicClock.currentMonoUs - pauseTimeMonoUs
            } else {
                0L
            }
            pauseTimeMonoUs = 0L
            previousMonoUs += pauseDiffTimeUs

            // Resuming flushes the current decoder, if there is one yet.
            decoders.getOrNull(currentDecoderIndex)?.let { handler.flushNotProcessedMessages(it) }
            sync.videoState = PlayerState.LOADING
            startDecoders()
        } else {
            pauseTimeMonoUs = MonotonicClock.currentMonoUs
            sync.videoState = PlayerState.IDLE
        }
    }

    /**
     * Creates decoder worker for each [VideoRecordRange]. Keeps and updates existing decoder worker if
     * it has the same [VideoRecordRange.mediaId] as the new range has.
     * Returns true if the current decoder was replaced or there was none
     */
    private fun recreateDecoders(videoRanges: List<VideoRecordRange>) : Boolean {
        val currentDecoder = decoders.getOrNull(currentDecoderIndex)
        // Existing workers are matched to new ranges by mediaId.
        val existingDecoders = decoders.groupBy { it.videoRange.mediaId }.toMutableMap()
        var newPairs = videoRanges.map {
            it to (existingDecoders[it.mediaId] ?: emptyList())
        }
        if (newPairs.size > 1) {
            // With several ranges an existing worker is kept only if it is the only one for its media
            newPairs = newPairs.map { (videoRange, rangeDecoders) -> videoRange to listOfNotNull(rangeDecoders.singleOrNull()) }
        }
        val newDecoders = newPairs
            .flatMap { (videoRange, rangeDecoders) ->
                if (rangeDecoders.isEmpty()) {
                    listOf(videoRange.createDecoder(fallback = false))
                } else {
                    rangeDecoders.onEach {
                        it.updateVideoRange(videoRange)
                    }
                }
            }
        // A single decoder gets a second one for the same range
        val decoders = (newDecoders.singleOrNull()
            ?.let { listOf(it, it.videoRange.createDecoder(fallback = false)) }
            ?: newDecoders)
            .toSet()
        // Workers that were not kept are stopped or released below.
        val decodersToTerminate = this.decoders - decoders
        this.decoders.clear()
        this.decoders.addAll(decoders)

        // Release previous workers, if we need to
        decodersToTerminate.releaseDecoders()

        // The check compares by slot index, so a kept worker that moved to another slot also
        // counts as replaced.
        return currentDecoder == null || this.decoders.getOrNull(currentDecoderIndex) != currentDecoder
    }

    private fun Iterable<VideoDecoderWorker>.releaseDecoders() {
        // Workers the scheduler has submitted are treated as active.
        val (active, passive) = partition { workersScheduler.submittedIds.contains(it.id) }
        // Passive decoders are released right away
        passive.forEach {
            it.release()
        }

        // Active decoders are finished and awaited until they terminate
        decodersToTerminate = active
        active.forEach {
            it.finish()
        }
    }

    /**
     * Returns frame data to its decoder; Error and Finish instead free the worker's scheduler
     * slot.
     */
    private fun DecodedData.releasePreviousDecodedData(worker: VideoDecoderWorker) {
        when (this) {
            is DecodedData.Texture -> {
                lock.unlock()
            }
            is DecodedData.Buffer -> {
                worker.releaseBuffer(dataIndex)
            }
            is DecodedData.Error -> {
                workersScheduler.onWorkerFinished(worker)
            }
            is DecodedData.Finish -> {
                // We reached the end of video
                workersScheduler.onWorkerFinished(worker)
            }
            else -> {
                SdkLogger.warning(TAG, "releasePreviousDecodedData: unhandled state - $this")
            }
        }
    }

    private fun startDecoders() {
        // Start at most MAX_CONCURRENT_DECODERS started decoders ahead starting from current one
        if (decoders.isEmpty()) return

        // Example: with 5 workers and current index 3, slots 3, 4 and 0 are scheduled; the current
        // worker's id is passed with each.
        repeat(MAX_CONCURRENT_DECODERS) { index ->
            val decoderIndex = (currentDecoderIndex + index) % decoders.size
            decoders.getOrNull(decoderIndex)?.let { decoder ->
                workersScheduler.scheduleIfNeeded(decoders[currentDecoderIndex].id, decoder)
            }
        }
    }

    /**
     * Advances to the next window and worker. With repeat both indices wrap; without repeat they
     * are clamped, so at the last window the old and new windows match and playback finishes. With
     * one range there are two workers, so repeat alternates slots 0 and 1 while the window stays 0
     * and resets sync on every loop.
     */
    private fun startNextDecoder() {
        val oldWindow = currentWindow
        val newWindow: Int
        if (repeat) {
            newWindow = (oldWindow + 1) % videoRanges.size
            currentDecoderIndex = (currentDecoderIndex + 1) % decoders.size
        } else {
            newWindow = (oldWindow + 1).coerceAtMost(videoRanges.lastIndex)
            currentDecoderIndex = (currentDecoderIndex + 1).coerceAtMost(decoders.lastIndex)
        }
        previousPresentUs = -1

        if (oldWindow == newWindow && !repeat) {
            isPlaying = false
            sync.videoState = PlayerState.FINISHED
            return
        } else if (newWindow == 0) {
            sync.resetVideo()
            sync.onRestarted()
        }
        sync.videoState = PlayerState.LOADING
        startDecoders()

        // Lets the new current worker's held messages through.
        handler.flushNotProcessedMessages(decoders[currentDecoderIndex])
    }

    /**
     * Rotation, current draw size and the range's draw params are applied in that order.
     */
    private fun DecodeParams.update(range: VideoRecordRange) {
        applyExternalRotate(range.rotation.angle)
        setDrawSize(drawSize)
        setDrawParams(range.drawParams)
    }

    internal fun handlePlayerMessage(msg: PlayerMessage) {
        when(msg) {
            is PlayerMessage.SendDecodedData -> handleGetDecodedData(msg.worker, msg.data)
            is PlayerMessage.SendDrawFrame -> handleDrawDecodedData(msg.worker, msg.data, msg.initialPresentationTimeUs)
        }
    }

    /**
     * Clears the ranges and stores the callback, which makes shouldSetRanges refuse any further
     * ranges. With no scheduled workers the callback runs here; otherwise it runs from
     * handleOtherDecoderData once all of them have terminated.
     */
    fun release(onReleased: () -> Unit = {}) {
        videoRanges = emptyList()

        this.onReleasedCb = onReleased

        decoders
            .toList()
            .also { decoders.clear() }
            .releaseDecoders()


        if (decodersToTerminate.isEmpty()) {
            workersScheduler.release()
            onReleasedCb?.invoke()
        }
    }

    fun seekTo(window: Int, positionInWindowMs: Long) {
        if (window >= videoRanges.size || window < 0) return
        if (decoders.isEmpty()) return
        val targetRange = videoRanges[window]
        // The position is clamped to the range: a seek to 7000 ms in 1000–5000 ms goes to 5000 ms.
        val targetTimeMs = positionInWindowMs.coerceIn(targetRange.playFromMs, targetRange.playToMs)

        isSeekInProgress = true

        if (seekToWithoutDecodersSwitch(window, targetTimeMs)) {
            sync.videoState = PlayerState.LOADING
            return
        }

        // The window doubles as the slot index, which fires the scheduler's current-worker change.
        currentDecoderIndex = window

        val decoderToKeep = decoders[currentDecoderIndex]

        // Cleared before the seek: the decoder's thread may send the seek's end at once.
        decoderToKeep.clearMessages()

        seekPositionUs = CoreTimeUtils.milli2micro(targetTimeMs)
        decoderToKeep.seekTo(seekPositionUs)

        // Clearing the anchor makes the first frame after the seek set a new time base.
        previousPresentUs = -1

        shouldForceDrawFrame = true

        // Idle workers are rewound to their range start at once; scheduled ones are stopped, and
        // decoding restarts only when the last of them has released.
        val (active, passive) = (decoders - decoderToKeep).partition { workersScheduler.submittedIds.contains(it.id) }
        // Seek idle non-kept decoders to their start points
        passive.forEach {
            it.seekTo(CoreTimeUtils.milli2micro(it.videoRange.playFromMs))
        }
        decodersToTerminateBeforeSeek = active
        active.forEach {
            it.finish()
        }

        sync.videoState = PlayerState.LOADING
    }

    /**
     * Seeks in place when the target is the current window, or when there is a single range and so
     * both workers cover it; it rewinds every other worker to its start and reschedules the
     * current one.
     */
    private fun seekToWithoutDecodersSwitch(window: Int, targetTimeMs: Long): Boolean {
        if (currentDecoderIndex != window &&
            !(videoRanges.size == 1 && currentDecoderIndex in decoders.indices)
        ) return false

        val decoderToKeep = decoders[currentDecoderIndex]
        seekPositionUs = CoreTimeUtils.milli2micro(targetTimeMs)
        decoderToKeep.clearMessages()
        decoderToKeep.seekTo(seekPositionUs)
        previousPresentUs = -1
        shouldForceDrawFrame = true

        (decoders - decoderToKeep).forEach {
            it.clearMessages()
            it.seekTo(CoreTimeUtils.milli2micro(it.videoRange.playFromMs))
        }
        workersScheduler.scheduleIfNeeded(decoderToKeep.id, decoderToKeep)
        return true
    }

    fun setVideoRanges(ranges: List<VideoRecordRange>, seekTo: TimeBundle?) {
        if (!shouldSetRanges(ranges)) {
            return
        }

        videoRanges = ranges

        // Ranges are assigned first, because the seek below validates the window against them.
        val decodersRecreated = recreateDecoders(ranges)

        // A valid requested window wins; otherwise a replaced current worker restarts at the first
        // range's start, and a kept one keeps the last drawn position. With no ranges, seekTo
        // returns at once.
        val seek = if (seekTo != null && seekTo.window in 0 until videoRanges.size) {
            seekTo.window to seekTo.time.toLong()
        } else if (decodersRecreated) {
            0 to (videoRanges.firstOrNull()?.playFromMs ?: 0L)
        } else {
            currentWindow to currentPositionMs
        }
        seekTo(seek.first, seek.second)

        if (decoders.isNotEmpty()) {
            startDecoders()
        }
    }

    internal fun shouldProcessMessage(msg: PlayerMessage): Boolean {
        val sameDecoder = msg.worker == decoders.getOrNull(currentDecoderIndex)
        return when(msg) {
            is PlayerMessage.SendDrawFrame -> {
                // Draw messages are accepted only for the current worker, and only while playing
                // or when a draw is forced.
                sameDecoder && (isPlaying || shouldForceDrawFrame)
            }
            is PlayerMessage.SendDecodedData -> {
                if (sameDecoder && msg.data is DecodedData.Finish) {
                    // The current worker's Finish waits until its queued frames are handled.
                    if (handler.hasPendingMessages(msg.worker)) {
                        false
                    } else if (isPlaying) {
                        // At the last window without repeat, the Finish ends playback.
                        if (!repeat && currentWindow == videoRanges.lastIndex) {
                            isPlaying = false
                            sync.videoState = PlayerState.FINISHED
                            false
                        } else true
                    } else false
                } else true
            }
        }
    }

    /**
     * Identical ranges, or any ranges after release has begun, are ignored.
     */
    fun shouldSetRanges(ranges: List<VideoRecordRange>): Boolean = videoRanges != ranges && onReleasedCb == null

    /**
     * Disposes the worker, drops its messages and frees its textures and surfaces.
     * Clears the shown frame if it belongs to this worker
     */
    private fun VideoDecoderWorker.release(): Unit? {
        // dispose returns the worker's texture, surface and SurfaceTexture, or null.
        val resources = dispose()
        handler.clearPendingMessages(this)
        handler.clearNotProcessedMessages(this)
        workersScheduler.onWorkerFinished(this)

        // An RGB frame is matched by texture name and a YUV frame by the contents of the texture
        // array.
        val isLastFrameOwner = when (val frame = lastSentFrame) {
            is PlayerVideoFrameListener.Frame.Rgb -> resources != null && resources.texture == frame.tex
            is PlayerVideoFrameListener.Frame.Yuv -> yuvTextures[this].contentEquals(frame.textures)
            else -> false
        }
        if (isLastFrameOwner) {
            // A null frame clears what the listener shows.
            frameListener.onVideoFrameReceived(null)
        }

        yuvTextures[this]?.clearTexturesData()
        yuvTextures.remove(this)

        resources?.surface?.release()
        resources?.surfaceTexture?.release()
        // Returns the result of deleting the texture, or null when there were no resources.
        return resources?.let { BnBGLUtils.deleteTextures(it.texture) }
    }
}
