/*
 * Runs an audio-only player on its own thread. Public calls from other threads drop stale queued
 * events and enqueue new ones, and run() handles them one by one. Decoding happens on a two-thread
 * pool, where each SingleWorkerTask cycles through its share of AudioDecodeWorkers and wakes only
 * when a decoder or formatter queue has free buffers. Decoded frames come back through
 * processNewFrame, which trims them to the source's play range, rebases their timestamps, passes
 * them through the per-source formatter when one exists and queues OnFrameReceived events; run()
 * then feeds these to the AudioSourcesMixer, which emits output through the callback. Prepare,
 * seek and speed-effect changes all stop the running tasks and discard pending samples, then
 * restart decoding through handleSeekTo when a position is available.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.content.Context
import android.os.ParcelUuid
import android.os.Process
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.media.AudioSourcesMixer
import com.fenriro.sdk.core.media.DefaultMediaBufferProvider
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerMusic.AudioSource
import com.fenriro.sdk.playback.internal.utils.PrioritizedThreadFactory
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.ext.getNormalPosition
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.AudioDecodeWorkDecodersProvider
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.BufferQueue
import com.fenriro.sdk.ve.media.TrackAudioFormatter
import com.fenriro.sdk.ve.media.getFormatters
import com.fenriro.sdk.ve.processing.AudioDecodeWorker
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.min
import kotlin.reflect.KClass

/**
 * Is itself a Thread, so queued events are handled only once start() has begun the loop in run().
 * The private handle methods run on this thread. flushSamples is also called from SingleWorkerTask
 * on the pool threads, and processNewFrame is handed to every AudioDecodeWorker as its frame sink.
 */
internal class PlayerInternal(
    private val context : Context,
    private val callback: PlayerCallback
) : Thread("AVPlayerMusicThread") {

    companion object {
        /**
         * Size of the decode pool and the upper bound on how many SingleWorkerTasks
         * createWorkTasks builds.
         */
        private const val THREADS_COUNT = 2
        /**
         * Prefix combined with each task's id to rename the pool thread that runs it.
         */
        private const val WORKER_THREAD_NAME = "PlayerInternalWorker_thread_"
    }

    /**
     * The queue carries both control events and decoded frames, so clearing it with
     * clearPreviousEvents also releases the frame buffers it drops.
     */
    private val queue = LinkedBlockingQueue<PlayerEvent>(Int.MAX_VALUE)
    private var mixer: AudioSourcesMixer? = null
    private val mixerBufferProvider = DefaultMediaBufferProvider(15)

    //internal playback parameters
    private val outputFormat = AudioDecoder.Format.DEFAULT
    /**
     * Bytes per single-channel sample of the output format; multiplied by channelCount it gives
     * the frame size used to align byte offsets in processNewFrame.
     */
    private val sampleSize = TimeUtils.getBytesPerSample(outputFormat.format)

    //framePosInBytes = timestampSec * timeToPosMultiplier
    private val timeToPosMultiplier = Rational(outputFormat.sampleRate.toLong() * outputFormat.channelCount * sampleSize)

    //input data
    private var audios = emptyList<AudioSource>()
    /**
     * Per-source seek and trim parameters keyed by uuid. recalculateAudioParams rebuilds them, and
     * they are replaced both in handleSeekTo and in processNewFrame.
     */
    private val audioParams: ConcurrentMap<ParcelUuid, SingleAudioParams> = ConcurrentHashMap()

    //internal framework objects
    private val workerIdGenerator = AtomicInteger(0)
    /**
     * Decoders in timeline start order. createWorkTasks stripes this list across tasks, so its
     * order decides which task owns which decoder.
     */
    private var allWorkers = emptyList<AudioDecodeWorker>()
    /**
     * Shut down only in releaseInternal, after which no task can be submitted again.
     */
    private val workerThreads: ExecutorService = Executors.newFixedThreadPool(THREADS_COUNT, PrioritizedThreadFactory(Process.THREAD_PRIORITY_BACKGROUND))
    /**
     * finishCurrentWork joins currentWorkFutures and then resets currentWorkTasks, so the futures
     * must come from submitting these same tasks.
     */
    private var currentWorkTasks = emptyList<SingleWorkerTask>()
    private var currentWorkFutures = emptyList<Future<*>>()

    //synchronization markers
    private var lastSeekPosition = Rational()

    //input effects
    private var speedEffects = emptyList<SpeedTimedEffect>()

    //audio formatters to match input audio params
    private var audioFormatters = emptyMap<ParcelUuid, TrackAudioFormatter>()

    /**
     * Drains the whole queue and sorts each event. Listed OnFrameReceived events have their frame
     * data released, and listed SeekTo events have their latch counted down so waiting callers
     * resume. Other listed classes, such as Prepare or Flush, are dropped, and unlisted events are
     * put back in their original relative order. With no arguments, only decoded frames are
     * discarded.
     */
    private fun clearPreviousEvents(vararg toRelease: KClass<out PlayerEvent> = arrayOf(PlayerEvent.OnFrameReceived::class)) {
        val events = mutableListOf<PlayerEvent>()
        queue.drainTo(events)
        events.forEach { event ->
            val eventShouldBeReleased = event::class in toRelease
            when {
                eventShouldBeReleased && event is PlayerEvent.OnFrameReceived -> event.frame.data.release()
                eventShouldBeReleased && event is PlayerEvent.SeekTo -> event.latch.countDown()
                !eventShouldBeReleased -> queue.put(event)
            }
        }
    }

    /**
     * Builds a worker for one source that decodes to the shared outputFormat and delivers its
     * frames to processNewFrame.
     */
    private fun createDecoder(source: AudioSource) = AudioDecodeWorker(
        context,
        source.uuid,
        source.playUri,
        outputFormat,
        AudioDecodeWorkDecodersProvider.DEFAULT,
        ::processNewFrame
    )

    /**
     * Splits allWorkers across up to THREADS_COUNT tasks by striding: task t takes indices t, t +
     * n, t + 2n and so on, where n is the task count, and the first size % n tasks take one extra
     * worker. For 5 workers and n = 2, task 0 gets indices 0, 2 and 4, and task 1 gets 1 and 3.
     * Each worker is paired with its formatter, or with null when none exists for its uuid. No
     * tasks are created when there are no workers.
     */
    private fun createWorkTasks() {
        val tasks = min(THREADS_COUNT, allWorkers.size).let { threadsCount ->
            if (threadsCount <= 0) emptyList()
            else {
                val workersPerThread = allWorkers.size / threadsCount
                val problemWorkersCount = allWorkers.size % threadsCount
                0.until(threadsCount).map { taskIdx ->
                    val taskSize = workersPerThread + (problemWorkersCount >= taskIdx + 1).intValue()
                    val task = 0.until(taskSize).map { workerIdx ->
                        allWorkers[workerIdx * threadsCount + taskIdx].let { worker ->
                            worker to audioFormatters[worker.uuid]
                        }
                    }
                    // Every rebuild draws a fresh id, so pool thread names change across prepares
                    // and speed changes.
                    SingleWorkerTask(
                        workerIdGenerator.incrementAndGet(),
                        task
                    )
                }
            }
        }
        currentWorkTasks = tasks
    }

    /**
     * Order matters here. cancel wakes any task blocked on its condition, and get then blocks
     * until each runnable has returned. Only afterwards does reset clear the flag, so handleSeekTo
     * can submit the same task objects again.
     */
    private fun finishCurrentWork() {
        currentWorkTasks.forEach { it.cancel() }
        currentWorkFutures.forEach { it.get() }
        currentWorkTasks.forEach { it.reset() }
    }

    /**
     * Blocks the player thread until the callback side counts the latch down, so downstream output
     * from before is cleared before new positions are set up.
     */
    private fun flushPreviousSamples() {
        val latch = CountDownLatch(1)
        callback.onPreviousFramesCleared(latch)
        latch.await()
    }

    /**
     * Returns early when the formatter's queue has no free buffers. Otherwise each frame produced
     * by formatter.flush() is tagged with the source uuid and queued as OnFrameReceived for run()
     * to mix.
     */
    private fun flushSamples(formatter: TrackAudioFormatter, uuid: ParcelUuid) {
        if (formatter.queue.availableBuffers <= 0) return
        formatter.flush()
            .map { AudioFrameParams(uuid, it) }
            .map { PlayerEvent.OnFrameReceived(it) }
            .forEach(queue::put)
    }

    /**
     * Prefers the callback's last played timestamp, mapped from the speed timeline back to the
     * normal timeline. A num of -1 marks a missing value and falls back to lastSeekPosition, which
     * itself falls back to a default Rational when it is also -1. The result is on the normal
     * timeline, which is what handleSeekTo takes.
     */
    private fun getLastPlayedPositionSec() = callback.provideLastPlayedTimestamp()
        ?.takeIf { it.num != -1L }
        ?.let { speedEffects.getNormalPosition(it) }
        ?: lastSeekPosition.takeIf { it.num != -1L }
        ?: Rational()

    /**
     * Runs on the player thread; frames that arrive while mixer is still null are not mixed.
     */
    private fun handleNewFrame(frame: AudioFrameParams) {
        mixer?.addSamples(frame.uuid, frame.data)
    }

    private fun handlePrepare(
        initialAudios: List<AudioSource>,
    ) {
        // END_SOURCE is appended only to audios, so it gets params and a mixer source but never a
        // decoder, because allWorkers is built from initialAudios.
        audios = initialAudios + AudioSource.END_SOURCE
        // Read before anything is torn down, while the timestamp still refers to the old setup.
        val lastPlayedPositionSec = getLastPlayedPositionSec()
        // Decoding stops first, so no task can add frames or flush formatters while stale frames,
        // mixer samples and downstream output are discarded and the formatters are released.
        finishCurrentWork()
        clearPreviousEvents(PlayerEvent.OnFrameReceived::class, PlayerEvent.Flush::class)
        mixer?.releaseSamples()
        flushPreviousSamples()
        audioFormatters.forEach { it.value.release() }
        recalculateAudioParams()
        val currentInputsByUuid = audios
            .associateBy { it.uuid }
        // A worker is kept only if its uuid still exists and its URI is unchanged. For a uuid that
        // has disappeared, the lookup yields null, so that worker is stopped and released.
        val (validWorkers, invalidWorkers) = allWorkers.partition {
            it.sourceUri == currentInputsByUuid[it.uuid]?.playUri
        }
        invalidWorkers
            .onEach(AudioDecodeWorker::requestStop)
            .forEach(AudioDecodeWorker::release)
        allWorkers = initialAudios.sortedBy { it.startOnTimelineMs }.map { source ->
            (validWorkers.find { it.uuid == source.uuid } ?: createDecoder(source))
        }
        // Tasks are rebuilt after allWorkers changes, and handleSeekTo both repositions every
        // worker and submits the tasks, so playback resumes at the saved position.
        createWorkTasks()
        handleSeekTo(lastPlayedPositionSec)
    }

    /**
     * Takes a position on the normal timeline, stores it for getLastPlayedPositionSec, and maps it
     * onto the speed timeline that the params and the mixer use.
     */
    private fun handleSeekTo(positionSec: Rational) {
        lastSeekPosition = positionSec
        val speedPositionSec = speedEffects.getSpeedPosition(
            positionSec
        )
        mixer?.resetPositionTo(speedPositionSec)
        // For each worker, a seek before its timeline start restarts it at sourceStartSec, a seek
        // inside its range offsets into the source, and a seek past timelineEndSec yields null, so
        // the worker is marked finished. For example, a source without speed effects placed at 2 s
        // on the timeline and starting at 5 s in its file, sought to 3 s, is set to 6 s.
        // Speed-affected sources measure the offset from timelineNormalStartSec using the unmapped
        // position instead.
        allWorkers.forEach { decoder ->
            val audioSourceParams = audioParams.getValue(decoder.uuid)
            //update value of workers' private marker to properly process decoded data
            val updatedWorkerPosition = if (speedPositionSec < audioSourceParams.timelineStartSec) {
                //audio source is not reached yet, so it is played from its start
                audioSourceParams.sourceStartSec
            } else audioSourceParams.sourceStartSec
                .takeIf { speedPositionSec <= audioSourceParams.timelineEndSec } //ignore the case when current timestamp is greater than this audio's effect
                ?.let {
                    //may happen in case of simple (without speed effects) seek.
                    if (!audioSourceParams.isSpeedAffected) speedPositionSec - audioSourceParams.timelineStartSec + it
                    else positionSec - audioSourceParams.timelineNormalStartSec + it
                }
            //position inside this audio's effect to properly init the formatter
            val initSpeedEffectPosition = speedPositionSec
                .takeIf { it in audioSourceParams.timelineStartSec..audioSourceParams.timelineEndSec }
                ?.minus(audioSourceParams.timelineStartSec)

            when {
                updatedWorkerPosition != null -> {
                    // playStartSec becomes the trim point that processNewFrame uses to drop
                    // decoded samples lying before the seek target.
                    audioParams[decoder.uuid] = audioSourceParams.copy(playStartSec = updatedWorkerPosition)
                    decoder.seekTo(updatedWorkerPosition)
                }
                else -> decoder.markAsFinished()
            }
            // Each formatter is reset with the offset inside its source's timeline range, or with
            // null when the position lies outside that range.
            audioFormatters[decoder.uuid]?.reset(initSpeedEffectPosition)
        }

        // Tasks are resubmitted only here, so any path that calls finishCurrentWork without
        // reaching handleSeekTo leaves decoding stopped.
        currentWorkFutures = currentWorkTasks.map { workerThreads.submit(it) }
        mixer?.flush()
    }

    /**
     * Performs the same teardown as handlePrepare but keeps the current workers. The position is
     * captured while the old speedEffects are still in place, because getLastPlayedPositionSec
     * maps through them. Only then are the new effects installed and the params, mixer, formatters
     * and tasks rebuilt.
     */
    private fun handleSpeedEffects(effects: Iterable<SpeedTimedEffect>) {
        val playedTimeSec = getLastPlayedPositionSec()
        finishCurrentWork()
        mixer?.releaseSamples()
        flushPreviousSamples()
        clearPreviousEvents(PlayerEvent.OnFrameReceived::class, PlayerEvent.Flush::class)
        audioFormatters.forEach { it.value.release() }

        speedEffects = effects.toList()
        recalculateAudioParams()
        createWorkTasks()
        handleSeekTo(playedTimeSec)
    }

    /**
     * Receives each decoded frame from an AudioDecodeWorker, trims it against the play range and
     * rebases its timestamp relative to sourceStartSec. Byte offsets come from seconds times bytes
     * per second, rounded down to whole frames. With 176400 bytes per second and 4-byte frames, an
     * offset of 1/3000 s is 58.8 bytes, which truncates to 58 and aligns down to 56. The start
     * trim takes precedence, so a buffer crossing both playStart and sourceEnd is trimmed only at
     * its start.
     */
    internal fun processNewFrame(frame: AudioFrameParams) {
        val uuid = frame.uuid
        val bufferPos = frame.data.timestampSec
        val localParams = audioParams.getValue(uuid)
        val sourceStart = localParams.sourceStartSec
        val playStart = localParams.playStartSec
        val sourceEnd = localParams.sourceEndSec
        val buffer = frame.data.buffer
        // Buffer length in seconds, taking limit bytes over timeToPosMultiplier.num as bytes per
        // second.
        val bufferDurationSec = Rational(frame.data.buffer.limit().toLong(), timeToPosMultiplier.num)
        // Null for sources without a formatter; their frames skip formatting and go straight to
        // the event queue.
        val formatter = audioFormatters[uuid]
        when {
            //truncates the start of the buffer because seek was called during interval of this buffer or start of this source
            bufferPos < playStart -> {
                val offsetSec = playStart - bufferPos
                val offset = (offsetSec * timeToPosMultiplier).toInt().let {
                    it - it % (sampleSize * outputFormat.channelCount)
                }
                // If the whole buffer lies before playStart, it is released and nothing is
                // emitted.
                if (offset < buffer.limit()) {
                    // playStart - offsetSec equals bufferPos, so this is the timestamp of the
                    // first kept byte after frame alignment.
                    val newBufferPos = playStart - offsetSec + Rational(offset.toLong(), timeToPosMultiplier.num)
                    // When the first kept byte precedes sourceStartSec, the stored sourceStartSec
                    // is moved back to it. This frame then gets a default Rational timestamp, and
                    // later frames from this source are timed from the new value.
                    val changedSourceStart = if (sourceStart > newBufferPos) {
                        audioParams[uuid] = localParams.copy(
                            sourceStartSec = newBufferPos
                        )
                        Rational()
                    } else newBufferPos - sourceStart
                    // position(offset) moves the decoder's buffer itself before slice shares the
                    // remaining bytes, so the copy starts at the aligned offset.
                    frame.data.createCopy(
                        changedSourceStart,
                        buffer.apply { position(offset) }.slice()
                    ).also { newFrame ->
                        if (formatter != null) {
                            formatter.addSamples(newFrame)
                            flushSamples(formatter, uuid)
                        } else queue.put(PlayerEvent.OnFrameReceived(AudioFrameParams(uuid, newFrame)))
                    }
                } else frame.data.release()
            }
            //truncates the end of the buffer because update happened during this buffer and we need to pad silence at the end
            bufferPos + bufferDurationSec >= sourceEnd -> {
                // Bytes running past sourceEnd, rounded down to whole frames. An exact end gives
                // zero, and the buffer is still treated as the source's last one.
                val truncateBytesAmount =
                    ((bufferPos + bufferDurationSec - sourceEnd) * timeToPosMultiplier).toInt().let {
                        it - it % (sampleSize * outputFormat.channelCount)
                    }
                // Stops this decoder from producing more data; first throws if no worker with this
                // uuid is in allWorkers.
                allWorkers.first { it.uuid == uuid }.markAsFinished()
                if (truncateBytesAmount < buffer.limit()) {
                    // Shortening the limit keeps only the bytes up to sourceEnd.
                    buffer.limit(buffer.limit() - truncateBytesAmount)
                    val truncatedFrame = frame.data.createCopy(
                        bufferPos - sourceStart,
                        buffer
                    ).also { newFrame ->
                        if (formatter != null) {
                            formatter.addSamples(newFrame)
                            flushSamples(formatter, uuid)
                        } else queue.put(PlayerEvent.OnFrameReceived(AudioFrameParams(uuid, newFrame)))
                    }
                    // The empty holder is timestamped just after the kept bytes, marking where
                    // this source's data stops.
                    SimpleAudioSamplesHolder(
                        //make dummy buffer to notify out mixer about region of silence
                        truncatedFrame.timestampSec + Rational(buffer.limit().toLong(), timeToPosMultiplier.num),
                        ByteBuffer.allocate(0)
                    ).also { newFrame ->
                        if (formatter != null) {
                            formatter.addSamples(newFrame)
                            flushSamples(formatter, uuid)
                        } else queue.put(PlayerEvent.OnFrameReceived(AudioFrameParams(uuid, newFrame)))
                    }
                } else frame.data.release()
            }
            else -> {
                //just change timestamp for this buffer
                //sourceStartSec shows offset from actual source start and is relative
                frame.data.createCopy(
                    bufferPos - sourceStart,
                    buffer
                ).also { newFrame ->
                    if (formatter != null) {
                        formatter.addSamples(newFrame)
                        flushSamples(formatter, uuid)
                    } else queue.put(PlayerEvent.OnFrameReceived(AudioFrameParams(uuid, newFrame)))
                }
            }
        }
    }

    /**
     * Rebuilds all per-source params from audios and the current speedEffects, then replaces the
     * mixer and formatters, so it must run while no task is decoding. Sources without speed
     * effects get the speed-mapped start with their unscaled duration. Speed-affected sources also
     * keep the raw timeline start, and they span the mapped end minus the mapped start. If the
     * mapping sent 1000 ms to 1000 and 3000 ms to 2000, a speed-affected source at 1000 ms lasting
     * 2000 ms would span 1000 ms.
     */
    private fun recalculateAudioParams() {
        //update global seek params
        audioParams.clear()
        val (speedAffectedSources, nonAffectedSources) = audios.partition { it.isSpeedAffected }
        audioParams.putAll(
            nonAffectedSources.map { audio ->
                val start = speedEffects.getSpeedPosition(
                    audio.startOnTimelineMs
                )
                audio.uuid to SingleAudioParams(
                    Rational(audio.startOnSourceMs, 1000),
                    Rational(audio.startOnSourceMs, 1000),
                    Rational(audio.startOnSourceMs + audio.effectDurationMs, 1000),
                    Rational(start, 1000),
                    Rational(start, 1000),
                    Rational(start + audio.effectDurationMs, 1000),
                    audio.volume,
                    false
                )
            }
        )
        audioParams.putAll(
            speedAffectedSources.sortedBy { it.startOnTimelineMs }.map { audio ->
                val speedStart = speedEffects.getSpeedPosition(
                    audio.startOnTimelineMs
                )
                val speedDuration = speedEffects.getSpeedPosition(
                    audio.startOnTimelineMs + audio.effectDurationMs
                ) - speedEffects.getSpeedPosition(
                    audio.startOnTimelineMs
                )
                audio.uuid to SingleAudioParams(
                    Rational(audio.startOnSourceMs, 1000),
                    Rational(audio.startOnSourceMs, 1000),
                    Rational(audio.startOnSourceMs + audio.effectDurationMs, 1000),
                    Rational(audio.startOnTimelineMs, 1000),
                    Rational(speedStart, 1000),
                    Rational(speedStart + speedDuration, 1000),
                    audio.volume,
                    true
                )
            }
        )
        // A new mixer is built on every recalculation. Each source, END_SOURCE included, is placed
        // at timelineStartSec for timelineEndSec minus timelineStartSec, with one shared buffer
        // provider and output through callback.onNewFrame.
        mixer = AudioSourcesMixer(
            audioParams.map { (uuid, params) ->
                AudioSourcesMixer.Source(
                    uuid,
                    params.timelineStartSec,
                    params.timelineEndSec - params.timelineStartSec,
                    params.volume
                )
            },
            mixerBufferProvider,
            callback::onNewFrame
        )
        // Sources whose uuid is missing from this map pass frames to the mixer unformatted.
        audioFormatters = speedAffectedSources.getFormatters(speedEffects) + nonAffectedSources.getFormatters()
    }

    /**
     * requestStop comes before finishCurrentWork, so the workers stop while their tasks are
     * joined. The workers are released last, once no task can still call decode on them.
     */
    private fun releaseInternal() {
        allWorkers.forEach(AudioDecodeWorker::requestStop)
        finishCurrentWork()
        workerThreads.shutdown()
        mixer?.releaseSamples()
        callback.onReleased()
        audioFormatters.forEach { it.value.release() }
        allWorkers.forEach(AudioDecodeWorker::release)
    }

    /**
     * Takes effect on the player thread only if the mixer is waiting for a buffer when the event
     * is handled.
     */
    fun flush() = queue.put(PlayerEvent.Flush)

    /**
     * Discards queued frames and any still-pending Prepare and Flush, so only the newest source
     * list is prepared; pending SeekTo and SetSpeedEffects stay queued ahead of it.
     */
    fun prepare(audios: List<AudioSource>) {
        clearPreviousEvents(
            PlayerEvent.OnFrameReceived::class,
            PlayerEvent.Prepare::class,
            PlayerEvent.Flush::class
        )
        queue.put(PlayerEvent.Prepare(audios))
    }

    /**
     * Pending SeekTo latches are counted down here so seekTo callers are not left waiting, and a
     * wait for the next timestamp is cancelled so the thread reaches the Release.
     */
    fun release() {
        clearPreviousEvents(
            PlayerEvent.OnFrameReceived::class,
            PlayerEvent.Prepare::class,
            PlayerEvent.SeekTo::class,
            PlayerEvent.Flush::class
        )
        callback.cancelNextTimestampRetrieving()
        // Release goes in after the cleanup, so any events left in the queue, such as
        // SetSpeedEffects, are handled before it.
        queue.put(PlayerEvent.Release)
    }

    /**
     * The sole consumer of the queue. Each event is handled fully before the next is taken, and
     * the loop ends only on Release.
     */
    override fun run() {
        loop@ while (true) {
            when (val event = queue.take()) {
                is PlayerEvent.OnFrameReceived -> handleNewFrame(event.frame)
                is PlayerEvent.Flush -> mixer
                    ?.takeIf { it.isWaitingForBuffer }
                    ?.flush()
                is PlayerEvent.SeekTo -> {
                    // Decoding stops, and stale frames, downstream output and mixer samples are
                    // dropped before the latch is counted down, so the seekTo caller resumes only
                    // once the old audio is gone. The target then comes from provideNextTimestamp;
                    // a negative num skips handleSeekTo and leaves the tasks unsubmitted.
                    finishCurrentWork()
                    clearPreviousEvents()
                    flushPreviousSamples()
                    mixer?.releaseSamples()
                    event.latch.countDown()
                    callback.provideNextTimestamp()
                        .takeIf { it.num >= 0 }
                        ?.let { handleSeekTo(it) }
                }
                is PlayerEvent.Prepare -> handlePrepare(event.audios)
                is PlayerEvent.SetSpeedEffects -> handleSpeedEffects(event.effects)
                is PlayerEvent.Release -> {
                    releaseInternal()
                    break@loop
                }
            }
        }
    }

    /**
     * Changes the current position of the player.
     */
    fun seekTo(latch: CountDownLatch) {
        // The target is not passed here, since run() asks the callback for it. Earlier pending
        // seeks are dropped with their latches counted down, and a wait for the next timestamp
        // already in progress is cancelled.
        clearPreviousEvents(
            PlayerEvent.OnFrameReceived::class,
            PlayerEvent.SeekTo::class,
            PlayerEvent.Flush::class
        )
        callback.cancelNextTimestampRetrieving()
        queue.put(PlayerEvent.SeekTo(latch))
    }

    fun setSpeedEffects(value: Iterable<SpeedTimedEffect>) {
        // Only queued frames are discarded, so several pending speed changes are all applied in
        // order.
        clearPreviousEvents()
        queue.put(
            PlayerEvent.SetSpeedEffects(
                value
            )
        )
    }

    /**
     * Runnable that is resubmitted after each seek. It loops over its chunk, decoding with each
     * decoder and flushing each formatter, and parks on acquiredBuffersCondition while
     * isAnyBufferAvailable is zero. That counter holds how many of the chunk's decoder and
     * formatter queues currently have free buffers.
     */
    inner class SingleWorkerTask(val id: Int, private val chunk: List<Pair<AudioDecodeWorker, TrackAudioFormatter?>>) : Runnable {
        @Volatile
        private var isCanceled = false
        private val isAnyBufferAvailable = AtomicInteger(0)
        private val lock = ReentrantLock()
        private val acquiredBuffersCondition = lock.newCondition()

        fun cancel() {
            // Signalling under the lock wakes a task waiting in run, which then rechecks
            // isCanceled and exits.
            isCanceled = true
            lock.withLock { acquiredBuffersCondition.signalAll() }
        }

        fun reset() {
            // Called only after the task's future has completed, so the next submission starts
            // uncanceled.
            isCanceled = false
        }

        /**
         * Adjusts the shared counter only when a queue crosses between zero and some free buffers:
         * 0 to 3 adds one, 3 to 2 changes nothing, and 2 to 0 subtracts one. Waiters are signalled
         * whenever the counter is positive after a change.
         */
        inner class QueueCallback(initialBuffersCount: Int) : BufferQueue.Callback {
            @Volatile
            private var prevValue = initialBuffersCount

            override fun onBufferQueueStatusUpdated(freeBuffers: Int) {
                //one of buffers became free or no free buffers available
                when {
                    prevValue == 0 && freeBuffers != 0 || prevValue != 0 && freeBuffers == 0 -> {
                        val delta = if (freeBuffers == 0) -1 else 1
                        if (isAnyBufferAvailable.addAndGet(delta) > 0) {
                            lock.withLock { acquiredBuffersCondition.signalAll() }
                        }
                    }
                }
                prevValue = freeBuffers
            }
        }

        override fun run() {
            // Pool threads are reused across submissions, so the name is set again on every run.
            Thread.currentThread().name = WORKER_THREAD_NAME + id
            if (chunk.isEmpty()) return
            // Counts the queues that already have free buffers before the callbacks are hooked,
            // because the callbacks report only later transitions.
            var initialOffset = 0
            chunk.map { (decoder, formatter) ->
                (decoder.availableBuffers > 0).intValue() +
                        ((formatter?.queue?.availableBuffers ?: 0) > 0).intValue()
            }.forEach { initialOffset += it }
            isAnyBufferAvailable.set(initialOffset)
            // Decoders take a single callback through a setter, while formatter queues take added
            // callbacks that must later be removed by reference, so the formatter pairs are kept.
            val callbacks = chunk.mapNotNull { (decoder, formatter) ->
                decoder.setBufferQueueStatusCallback(QueueCallback(decoder.availableBuffers))
                formatter?.queue?.let {
                    val callback = QueueCallback(it.availableBuffers)
                    it.addCallback(callback)
                    it to callback
                }
            }
            var i = 0
            while (!isCanceled) {
                if (!isCanceled && isAnyBufferAvailable.get() == 0) {
                    lock.withLock {
                        // Rechecks in a loop, so spurious wakeups and cancel signals are sorted
                        // out before waiting again.
                        while (!isCanceled && isAnyBufferAvailable.get() == 0) {
                            acquiredBuffersCondition.await()
                        }
                    }
                }
                if (isCanceled) break
                // Round-robin over the chunk: each pass drains one formatter's ready output and
                // performs one decode step if its decoder has free buffers.
                val (decoder, formatter) = chunk[i]
                formatter?.takeIf { !it.isFinished }?.apply {
                    flushSamples(this, decoder.uuid)
                }
                if (decoder.availableBuffers > 0) decoder.decode()
                i++
                i %= chunk.size
            }
            // Detaches the callbacks so this finished run no longer changes the counter; the next
            // submission registers fresh ones.
            chunk.forEach { (worker, _) -> worker.setBufferQueueStatusCallback(null) }
            callbacks.forEach { (queue, callback) -> queue.removeCallback(callback) }
        }
    }

}
