/*
 * Runs one video export at a time. execute holds a lock, builds per-millisecond speed and
 * timestamp tables for each clip, and sets up an offscreen GL context with a mask renderer and
 * effects drawer. It then collects audio tracks from the clips and the music, and hands each clip
 * to a video or picture export work that renders into a shared encoding bundle. speedData,
 * timesData and durations are filled in that order and are later read by processExport and
 * getVideoAudioSources, so the preparation steps must run first. stop can come from another
 * thread: it sets a volatile flag that is checked between stages and between clips, and it stops
 * the running work. All GL and encoder resources are released in one block whether the export
 * succeeds or fails, and any caught error is rethrown after that.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Size
import android.util.SparseArray
import android.util.SparseLongArray
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.formatNsToMs
import com.fenriro.sdk.core.ext.nano2milli
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.media.MediaFormatParams
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.internal.exceptions.ExportProcessException
import com.fenriro.sdk.export.internal.exceptions.ExportStoppedException
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.ext.milli2nanoWithSpeed
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.MediaPositionExtractor
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.slideshow.FileTextureLoader
import com.fenriro.sdk.ve.slideshow.ScalerBalanced
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.JvmOverloads
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.roundToInt

internal class ExportTask {
    /**
     * Held for the whole of execute, so concurrent execute calls run one after another, and
     * waitForFinish can block on it.
     */
    private val lock = ReentrantLock()

    /**
     * Written by stop from any thread and read between export stages. execute clears it when it
     * ends, so one stop affects only the current export.
     */
    @Volatile
    private var stopIsRequested = false

    /**
     * The work currently rendering one clip, kept here so stop can halt it. processExport replaces
     * it for each clip.
     */
    @Volatile
    private var exportWork: BaseExportWork? = null

    /**
     * Renders the clips in order. Each clip becomes a VideoExportWork or, for pictures, a
     * PictureExportWork, and gets the running time offset as its start. After decode returns, the
     * clip's speed-adjusted duration from durations is added to the offset. The loop ends before
     * the next clip once stop has been requested.
     */
    @Suppress("LongMethod", "CyclomaticComplexMethod")
    private fun processExport(
        context: Context,
        videoDecoderFactory: VideoDecoderFactory,
        exportParams: ExportParams,
        videos: List<VideoRecordRange>,
        encodingBundle: EncodingBundle,
        drawer: GLEffectsDrawer,
        speedData: SparseArray<FloatArray>,
        timesData: SparseArray<LongArray>,
        durations: SparseLongArray,
        useFallbackDecoder: Boolean,
        exportProgressListener: ExportProgressListener
    ) {
        // Start of the current clip in nanoseconds: the sum of the durations entries of all
        // earlier clips.
        val timeOffset = Ref.LongRef()
        // Unadjusted playback length in milliseconds, used as the divisor for progress.
        val totalDuration = videos.sumOf { it.providePlaybackDurationMs() }.toFloat()
        // One decode thread is shared by every video work and is shut down in the finally block,
        // even when a clip fails.
        val decodeThread = Executors.newSingleThreadExecutor()
        try {
        val videosCount = videos.size
        for (videoIndex in 0 until videosCount) {
            if (stopIsRequested) break
            val video = videos[videoIndex]
            val onProgress = BaseExportWork.OnProcessedPositionListener { processedPosition ->
                val realPosition = (timeOffset.element.nano2milli() + processedPosition).toFloat()
                val progress = ((realPosition / totalDuration) * 100f).roundToInt()
                exportProgressListener.onProgressChanged(progress)
            }
            exportWork = if (isVideoFile(video.mimeType)) {
                VideoExportWork(
                    context = context,
                    videoDecoderFactory = videoDecoderFactory,
                    exportParams = exportParams,
                    videoIndex = videoIndex,
                    timeOffset = timeOffset.element,
                    drawer = drawer,
                    encodingBundle = encodingBundle,
                    speedTimes = timesData[videoIndex],
                    speedData = speedData[videoIndex],
                    video = video,
                    useFallbackDecoder = useFallbackDecoder,
                    decodeThread = decodeThread
                )
            } else {
                // Any failure here is rethrown as ExportProcessException naming the output file,
                // without the cause. This covers a null descriptor hitting !!, a loader error and
                // a work construction error.
                try {
                    val fd = context.contentResolver.openFileDescriptor(video.sourceUri, "r")!!
                    val loader = FileTextureLoader(
                        fd,
                        exportParams.size,
                    )
                    PictureExportWork(
                        exportParams = exportParams,
                        videoIndex = videoIndex,
                        timeOffset = timeOffset.element,
                        durationNs = durations[videoIndex],
                        drawer = drawer,
                        encodingBundle = encodingBundle,
                        speedTimes = timesData[videoIndex],
                        speedData = speedData[videoIndex],
                        loader = loader,
                        scaler = ScalerBalanced()
                    )
                } catch (error: Exception) {
                    throw ExportProcessException("Error make video from picture on " + exportParams.fileName)
                }
            }
            exportWork?.decode(onProgress)
            // Advances by the speed-adjusted duration, so the next clip starts where this one ends
            // on the output timeline.
            timeOffset.element += durations[videoIndex]
        }
        } finally {
            decodeThread.shutdown()
        }
    }

    /**
     * Logs the time elapsed between two elapsedRealtimeNanos readings. stopTime defaults to the
     * moment of the call.
     */
    private fun logExecution(
        msg: String,
        startTime: Long,
        stopTime: Long = SystemClock.elapsedRealtimeNanos()
    ) {
        val timeString = (stopTime - startTime).formatNsToMs()
        SdkLogger.debug(TAG, "$msg. Execution = $timeString ms")
    }

    /**
     * Gives each clip one slot per millisecond of its playback duration, truncated to Int. Speeds
     * start at 1 and times at 0. The returned count is the sum of those lengths.
     */
    private fun allocateSpeedTimeArrays(
        videos: List<VideoRecordRange>,
        speedData: SparseArray<FloatArray>,
        timesData: SparseArray<LongArray>,
    ): Int {
        var expectedFrames = 0
        val count = videos.size
        for (videoIndex in 0 until count) {
            val video = videos[videoIndex]
            val duration = video.providePlaybackDurationMs().toInt()
            expectedFrames += duration

            // primary allocation
            speedData.put(videoIndex, FloatArray(duration).apply { fill(1f) })
            timesData.put(videoIndex, LongArray(duration))
        }
        return expectedFrames
    }

    /**
     * Writes each speed effect's value into the per-millisecond speed arrays. An effect spans
     * clips startWindow to endWindow, with endWindow clamped to the last clip. startTime is a
     * millisecond index in the first clip and endTime one in the last. Example: windows 0 to 2,
     * startTime 500 and endTime 300 set clip 0 from index 500 to its end, clip 2 from 0 to 299,
     * and all of clip 1. Where effects overlap, the later one in the list wins.
     */
    private fun prepareSpeedArray(
        speedEffects: List<SpeedTimedEffect>,
        speedData: SparseArray<FloatArray>
    ) {
        for (speedModifier in speedEffects) {
            val startSource = speedModifier.startWindow
            val endSource = speedModifier.endWindow.coerceAtMost(speedData.size() - 1)
            val startTime = speedModifier.startTime
            val endTime = speedModifier.endTime
            // When the effect lies inside one clip, it covers indices startTime until endTime, cut
            // at the array end.
            if (startSource == endSource) {
                speedData[startSource].apply {
                    val lastIndex = size.coerceAtMost(endTime)
                    for (idx in startTime until lastIndex) set(idx, speedModifier.speedValue)
                }
                continue
            }

            // apply start
            with(speedData[startSource]) {
                val lastIndex = size
                for (idx in startTime until lastIndex) set(idx, speedModifier.speedValue)
            }

            // apply end
            with(speedData[endSource]) {
                val lastIndex = size.coerceAtMost(endTime)
                for (idx in 0 until lastIndex) set(idx, speedModifier.speedValue)
            }

            // apply middle
            // -- startSource (+1) to endSource (-1) on full size --
            for (sourceIndex in startSource + 1 until endSource) {
                with(speedData[sourceIndex]) {
                    for (idx in indices) set(idx, speedModifier.speedValue)
                }
            }
        }
    }

    /**
     * Turns speeds into timestamps. times[idx] is the sum of the speed-adjusted nanosecond steps
     * of every earlier millisecond, and each step uses the speed of the millisecond it leaves.
     * With step s for each millisecond of a 3 ms clip, times is [0, s, 2s] and the duration is 3s.
     * Reading speed[0] needs every clip to have at least 1 ms of playback.
     */
    private fun prepareTimesArray(
        videos: List<VideoRecordRange>,
        speedData: SparseArray<FloatArray>,
        timesData: SparseArray<LongArray>,
        durations: SparseLongArray,
    ) {
        val count = videos.size
        for (videoIndex in 0 until count) {
            val times = timesData[videoIndex]
            val speed = speedData[videoIndex]
            var speedVal = speed[0]
            var sum = 0L
            for (idx in 1 until times.size) {
                sum += milli2nanoWithSpeed(milli = 1, speed = speedVal)
                times[idx] = sum
                speedVal = speed[idx]
            }
            // Adds the step of the last millisecond, which has no times entry of its own.
            durations.append(videoIndex, sum + milli2nanoWithSpeed(milli = 1, speedVal))
        }
    }

    /**
     * Places every music effect on the speed-adjusted timeline. Its start goes through the speed
     * stack, and its duration is clipped so it ends at the adjusted full length. Example: a full
     * length of 8000 ms, a start at 6000 ms and a normal duration of 5000 ms give min(8000, 11000)
     * - 6000 = 2000 ms.
     */
    private fun getAudioSources(
        exportParams: ExportParams,
        durationHelper: DurationHelper
    ): List<ExportAudioSource> {
        val correctFullDurationMs = exportParams.effects.speedStack.getSpeedPosition(
            initialPositionMs = durationHelper.getTotalDuration().toLong()
        )
        return exportParams.musicEffects.map {
            val correctStartTimeMs = exportParams.effects.speedStack.getSpeedPosition(
                initialPositionMs = it.startOnTimelineMs
            )
            val correctDurationMs =
                minOf(correctFullDurationMs, correctStartTimeMs + it.normalSpeedEffectDurationMs) - correctStartTimeMs
            // The clipped duration is passed for both duration arguments.
            ExportAudioSource(
                it.uuid,
                it.playUri,
                it.startOnSourceMs,
                correctDurationMs,
                correctStartTimeMs,
                correctDurationMs,
                it.volume,
                it.fadeEffect,
            )
        }
    }

    /**
     * Builds up to two audio sources per clip, its own track and an optional extra one, placed at
     * the clip's output offset. Any failure reading a track, such as a clip without audio, gives
     * null through runCatching, and that track is skipped. offset sums the speed-adjusted clip
     * durations, while videoSpeedTimeMs sums unadjusted playback durations as the input to the
     * speed stack.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun getVideoAudioSources(
        context: Context,
        exportParams: ExportParams,
        videos: List<VideoRecordRange>,
        durations: SparseLongArray
    ): List<ExportAudioSource> {
        val sources = mutableListOf<ExportAudioSource>()
        var videoSpeedTimeMs = 0L
        var offset = 0L
        videos.forEachIndexed { index, video ->
            val duration = durations[index].nano2milli().toLong()
            val primaryAudioTrack = runCatching {
                val extractor = MediaPositionExtractor(context, video.sourceUri, false)
                // Audio may start later than the chosen range, so the start is the later of
                // playFromMs and the track start rounded up to whole milliseconds. Example:
                // playFromMs 1000 and a track start of 1,040,000 µs give 1040, so the source is
                // written 40 ms, speed adjusted, into the clip.
                val startFromMs = maxOf(
                    video.playFromMs,
                    ceil(extractor.extractStartPositionMicroSec(Long.MIN_VALUE) / 1000.0).toLong()
                )
                // The length ends at whichever comes first, the end of the range or the end of the
                // track.
                val sourceDurationMs = minOf(
                    video.playToMs - startFromMs,
                    extractor.extractEndPositionMicroSec(Long.MAX_VALUE) / 1000 - startFromMs
                )
                val writeStartTime = exportParams.effects.speedStack.getSpeedPosition(
                    initialPositionMs = startFromMs - video.playFromMs,
                    offsetMs = videoSpeedTimeMs
                )

                extractor.close()

                ExportAudioSource(
                    video.mediaId,
                    video.sourceUri,
                    startFromMs,
                    duration,
                    offset + writeStartTime,
                    sourceDurationMs,
                    exportParams.volumeVideo,
                    FadeEffect.EMPTY
                )
            }.getOrNull()
            val additionalAudioTrack = runCatching {
                // The extra track is read only when the clip has a non-empty additional audio URI;
                // otherwise this yields null.
                if (video.additionalAudioSourceUri != Uri.EMPTY) {
                    val extractor = MediaPositionExtractor(context, video.additionalAudioSourceUri, false)
                    val startFromMs = maxOf(
                        video.playFromMs,
                        ceil(extractor.extractStartPositionMicroSec(Long.MIN_VALUE) / 1000.0).toLong()
                    )
                    val sourceDurationMs = minOf(
                        video.playToMs - startFromMs,
                        extractor.extractEndPositionMicroSec(Long.MAX_VALUE) / 1000 - startFromMs
                    )
                    val writeStartTime = exportParams.effects.speedStack.getSpeedPosition(
                        initialPositionMs = startFromMs - video.playFromMs,
                        offsetMs = videoSpeedTimeMs
                    )

                    extractor.close()

                    ExportAudioSource(
                        ParcelUuid(UUID.randomUUID()),
                        video.additionalAudioSourceUri,
                        startFromMs,
                        duration,
                        offset + writeStartTime,
                        sourceDurationMs,
                        video.additionalAudioSourceVolume,
                        FadeEffect.EMPTY
                    )
                } else {
                    null
                }
            }.getOrNull()
            videoSpeedTimeMs += video.providePlaybackDurationMs()
            // Nulls from skipped tracks are dropped, so a clip adds zero, one or two sources.
            sources.addAll(listOfNotNull(primaryAudioTrack, additionalAudioTrack))
            offset += duration
        }
        return sources
    }

    /**
     * Sets up plain 2D drawing at the output size, clearing to transparent black.
     * BnBGLUtils.setupBlend runs after the blend disable, so its blend settings are the ones left
     * in place.
     */
    private fun initGLDefaults(videoSize: Size) {
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glViewport(0, 0, videoSize.width, videoSize.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        BnBGLUtils.setupBlend()
    }

    /**
     * Only PICTURE and VIDEO are accepted. Any other mime type throws and aborts the export.
     */
    private fun isVideoFile(mimeType: String) =
        when (SupportedMediaResourceType.findTypeByMimeType(mimeType)) {
            SupportedMediaResourceType.PICTURE -> false
            SupportedMediaResourceType.VIDEO -> true
            else -> throw ExportProcessException("Unknown file mimetype $mimeType")
        }

    /**
     * Runs a full export to resultFilePath, blocking the caller while holding the lock. The order
     * matters: speed arrays first, then times and durations, then the GL context and drawer, then
     * audio sources and the encoder, then processExport. A given mediaFormat replaces the one
     * built from params. Any Throwable from the guarded part is caught, all resources are
     * released, and the error is then rethrown; it is an ExportStoppedException when a stop was
     * requested.
     */
    @Suppress("LongMethod", "TooGenericExceptionCaught")
    @Throws(ExportProcessException::class)
    @JvmOverloads
    fun execute(
        context: Context,
        progressListener: ExportProgressListener,
        videoDecoderFactory: VideoDecoderFactory,
        maskFactory: IMaskRendererFactory,
        resultFilePath: String,
        params: ExportParams,
        mediaFormat: MediaFormat? = null,
        useFallbackDecoder: Boolean
    ) {
        lock.withLock {
            val startTime = SystemClock.elapsedRealtimeNanos()
            SdkLogger.debug(TAG, " ======= EXPORT START ======= ")

            val durationHelper = DurationHelper()
            durationHelper.setVideoRanges(params.videoRangeList.data)

            val videos = params.videoRangeList.data

            val speedData = SparseArray<FloatArray>()
            val timesData = SparseArray<LongArray>()
            val durations = SparseLongArray()
            allocateSpeedTimeArrays(videos, speedData, timesData)
            prepareSpeedArray(params.effects.speedStack, speedData)
            prepareTimesArray(videos, speedData, timesData, durations)
            // This check sits before the try, so the flag must be reset here: the final block that
            // resets it otherwise does not run.
            if (stopIsRequested) {
                stopIsRequested = false
                throw ExportStoppedException()
            }

            val eglCore = EglCore(null, EglCore.FLAG_TRY_GLES3)
            // The 64x64 surface only makes the context current. The output size comes from
            // params.size through the viewport and the mask renderer.
            val offScreenSurface = OffscreenSurface(eglCore, 64, 64)
            offScreenSurface.makeCurrent()
            initGLDefaults(params.size)
            BnBGLUtils.checkGlError("Prepare GL in Export Thread")
            val maskRenderer = maskFactory.createMaskRenderer(
                params.size.width,
                params.size.height,
                ConsistencyMode.SYNCHRONOUS
            )
            val drawer = GLEffectsDrawer.getEffectsDrawer(
                maskRenderer,
                durationHelper,
                params.effects.visualStack,
                params.effects.autocutStack,
                params.size.width,
                params.size.height,
                true
            )

            // Stays null until it is built, so cleanup finishes the encoder only if it exists.
            var encodingBundle: EncodingBundle? = null

            try {
                checkIfStopRequested()
                val isOriginal = params.resolution == VideoResolution.Original
                val videoAudioSources = getVideoAudioSources(
                    context = context,
                    exportParams = params,
                    videos = videos,
                    durations = durations
                )

                videoAudioSources.forEach {
                    SdkLogger.debug(TAG, "Audio track = ${it.sourceUri}, volume = ${it.volume}")
                }

                val musicAudioSources = getAudioSources(params, durationHelper)

                val audioSource = ExportAudioThreadFactory(
                    context = context,
                    audioEffects = musicAudioSources,
                    videoAudios = videoAudioSources,
                    speedEffects = params.effects.speedStack
                )
                // With no music and no clip audio, the empty source is used; otherwise
                // extraAudioFile feeds a single buffer.
                val audioInput = if ((musicAudioSources + videoAudioSources).isEmpty()) {
                    AudioEncodeData.empty
                } else {
                    AudioEncodeData.getSingleBufferSource(params.extraAudioFile)
                }

                // Build media format for video output
                val format = mediaFormat ?: RecordingParams.prepareExportVideoFormat(
                    params.size,
                    params.useHevcIfPossible,
                    params.videoRangeList.data.maxOf { it.speed },
                    isOriginal
                )
                // Lists every codec on the device and is used for the capabilities text in the log
                // below.
                val mediaFormatParams = MediaFormatParams(format, MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.toList())

                SdkLogger.debug(
                    TAG,
                    "Encoding bundle:\n" +
                            "$resultFilePath; \n${params.resolution}(${params.size}); ${mediaFormatParams.getExportCapabilitiesInfoText()}"
                )

                encodingBundle = EncodingBundle(
                    resultFilePath,
                    audioSource,
                    audioInput,
                    eglCore,
                    format,
                    params,
                    { file, _, _ -> progressListener.onAudioEncoded(file) }
                )
                checkIfStopRequested()
                val processingStartTime = SystemClock.elapsedRealtimeNanos()

                processExport(
                    context = context,
                    videoDecoderFactory = videoDecoderFactory,
                    exportParams = params,
                    videos = videos,
                    encodingBundle = encodingBundle,
                    drawer = drawer,
                    speedData = speedData,
                    timesData = timesData,
                    durations = durations,
                    useFallbackDecoder = useFallbackDecoder,
                    exportProgressListener = progressListener
                )
                checkIfStopRequested()
                logExecution("Total processing", processingStartTime)
                // null marks success, while the catch yields the error instead. The also block
                // below runs in both cases.
                null
            } catch (error: Throwable) {
                error
            }.also {
                // The encoder is finished first, while the EGL core it was given is still alive.
                encodingBundle?.finish()
                drawer.release()
                maskRenderer.release()
                eglCore.release()
                offScreenSurface.release()

                logExecution(
                    msg = "Done " +
                            "Video: ${params.resolution}(${params.size}); " +
                            "${durationHelper.getTotalDuration()} ms; " +
                            resultFilePath,
                    startTime = startTime
                )
                SdkLogger.debug(TAG, " ======= EXPORT FINISHED ======= ")
                // The flag is reset so the next export is not stopped at once.
                stopIsRequested = false
            }?.also { throw it }
        }
    }

    /**
     * Throws at a stage boundary inside execute's try, so cleanup and the flag reset still follow.
     */
    private fun checkIfStopRequested() {
        if (stopIsRequested) {
            throw ExportStoppedException()
        }
    }

    /**
     * Can be called from any thread. It sets the flag seen by the stage checks and the clip loop,
     * then stops and drops the current clip's work. An export still in preparation stops at its
     * next check.
     */
    fun stop() {
        stopIsRequested = true
        exportWork?.stop()
        exportWork = null
    }

    /**
     * This waits only while an export holds the lock, until execute releases it.
     */
    fun waitForFinish() {
        // withLock blocks until the running export releases the lock. When called on the thread
        // running execute, the reentrant lock is taken at once and the call returns.
        if (lock.isLocked) {
            lock.withLock { }
        }
    }

    companion object {
        const val TAG = "ExportTask"
    }
}
