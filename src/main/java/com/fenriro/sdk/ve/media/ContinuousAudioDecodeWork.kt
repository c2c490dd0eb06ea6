/*
 * Decodes several audio sources on background threads, trims each to its source range, rebases
 * timestamps to start at zero and mixes the result for onNewData. Each thread runs a round-robin
 * chunk of AudioDecodeWorkers, which report frames to onNewFrameReceived. That method trims the
 * frame, optionally passes it through a per-source TrackAudioFormatter, and puts it on a shared
 * queue. decode() drains that queue into the mixer on the calling thread, blocks until every
 * decoding thread has ended, and then flushes or discards what the mixer holds. requestStop() can
 * stop the work early.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.AudioSourcesMixer
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.processing.AudioDecodeWorker
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * Decodes multiple audio sources passed via [audios] in parallel, mixes them and passes the mixed
 * samples to the specified [onNewData] callback. Decoders are split into chunks and every chunk is
 * decoded in a separate thread. Number of threads is CPUS_COUNT - [MIN_THREADS_COUNT], but not less
 * than [MIN_THREADS_COUNT] and not more than the number of sources.
 */
internal class ContinuousAudioDecodeWork(
    context: Context,
    audios: List<MusicEffect>,
    private val onNewData: (AudioSamplesHolder) -> Unit,
    private val audioFormatters: Map<ParcelUuid, TrackAudioFormatter> = emptyMap(),
) {
    companion object {
        private const val MIN_THREADS_COUNT = 2
    }

    /**
     * Volatile so that a write made by requestStop on one thread is seen by decode and
     * processSamples on another.
     */
    @Volatile
    private var isStopRequested = false

    private val mixer = AudioSourcesMixer(
        audios.map { AudioSourcesMixer.Source(it.uuid, Rational(it.startOnTimelineMs, 1000L), Rational(it.effectDurationMs, 1000L), it.volume) },
        onNewData = this::processSamples
    )
    /**
     * Unbounded, so put() from the decoding threads does not block; decode() is the only consumer.
     */
    private val queue: BlockingQueue<AudioFrameParams> = LinkedBlockingQueue<AudioFrameParams>()

    private val outputFormat = AudioDecoder.Format(
        format = RecordingParams.getAudioFormatEncoding(),
        channelCount = RecordingParams.getChannelCount(),
        sampleRate = RecordingParams.getAudioSampleRate(),
    )

    /**
     * startSec and endSec bound the kept part of each source. adjustedStartSec starts equal to
     * startSec and is moved once the first frame is cut, so kept audio is rebased to time zero.
     */
    private val audioParams = audios.associate {
        val startSec = Rational(it.startOnSourceMs, 1000L)
        val adjustedStartSec = startSec
        val endSec = Rational(it.startOnSourceMs + it.normalSpeedEffectDurationMs, 1000L)

        it.uuid to SingleAudioParams(startSec, endSec, adjustedStartSec)
    }.toMutableMap()

    private val sampleSize = TimeUtils.getBytesPerSample(outputFormat.format)
    /**
     * Bytes per second of output, e.g. 44100 Hz × 2 channels × 2-byte samples = 176400.
     */
    private val timeToPosMultiplier = Rational(outputFormat.sampleRate.toLong() * outputFormat.channelCount * sampleSize)

    private val allWorkers: Map<ParcelUuid, AudioDecodeWorker>

    // Workers are distributed between threads one by one: the i-th thread gets every threadsCount-th worker
    private val workerChunks: List<MutableList<AudioDecodeWorker>>

    init {
        // Each worker is seeked to its source start before any decode call.
        val workers = audios.sortedBy { it.startOnTimelineMs }.map {
            AudioDecodeWorker(context, it.uuid, it.playUri, outputFormat, AudioDecodeWorkDecodersProvider.DEFAULT, ::onNewFrameReceived)
                .also { worker -> worker.seekTo(Rational(it.startOnSourceMs, 1000L)) }
        }
        allWorkers = workers.associateBy { it.uuid }

        workerChunks = run {
            val availableProcessorsCount = Runtime.getRuntime().availableProcessors()
            // E.g. 8 processors and 5 workers: 8 − 2 = 6, raised to at least 2 (stays 6), then
            // capped at 5 threads.
            val threadsCount = (availableProcessorsCount - MIN_THREADS_COUNT)
                .coerceAtLeast(MIN_THREADS_COUNT)
                .coerceAtMost(workers.size)

            val decodersPerThread = workers.size / threadsCount
            val remainingDecoders = workers.size % threadsCount

            // E.g. 7 workers on 3 threads: 2 per thread with 1 left over, so thread 0 gets workers
            // 0, 3 and 6, thread 1 gets 1 and 4, and thread 2 gets 2 and 5.
            List(threadsCount) { i ->
                MutableList(decodersPerThread + (if (remainingDecoders >= i + 1) 1 else 0)) { j ->
                    workers[j * threadsCount + i]
                }
            }
        }
    }

    /**
     * Moves whatever the formatter has ready onto the queue under the source's uuid.
     */
    private fun flushSamples(formatter: TrackAudioFormatter, uuid: ParcelUuid) {
        formatter.flush().forEach { sample ->
            queue.put(AudioFrameParams(uuid, sample))
        }
    }

    private fun onNewFrameReceived(params: AudioFrameParams) {
        val uuid = params.uuid
        val audioSamplesHolder = params.data
        val timestamp = audioSamplesHolder.timestampSec
        val audioParam = audioParams.getValue(uuid)
        val (startSec, endSec, adjustedStartSec) = audioParam
        val buffer = audioSamplesHolder.buffer
        // Frame length in seconds is its byte count divided by bytes per second, e.g. 1764 /
        // 176400 = 0.01 s.
        val duration = Rational(audioSamplesHolder.buffer.limit().toLong(), timeToPosMultiplier.num)
        val converted = when {
            // Zero-capacity buffers skip trimming and only get their timestamp rebased.
            buffer.capacity() == 0 -> {
                audioSamplesHolder.createCopy(
                    timestampSec = timestamp - adjustedStartSec,
                    buffer = buffer
                )
            }
            timestamp < startSec -> {
                // Take audio partially if it outside of trimmed range
                val delta = startSec - timestamp
                // E.g. startSec 1.0 and timestamp 0.99 give delta 0.01 s, which is 1764 bytes at
                // 176400 B/s.
                val bytesOffset = (delta * timeToPosMultiplier).toInt()
                // Rounds down to a whole frame of all channels so channel order stays aligned.
                val correctedOffset = bytesOffset - bytesOffset % (sampleSize * outputFormat.channelCount)
                if (correctedOffset < buffer.limit()) {
                    // The shift makes adjustedStartSec the timestamp of the first kept byte, so
                    // later frames are rebased relative to it.
                    audioParams[uuid] = audioParam.copy(
                        adjustedStartSec = adjustedStartSec - delta + Rational(correctedOffset.toLong(), timeToPosMultiplier.num)
                    )
                    buffer.position(correctedOffset)
                    audioSamplesHolder.createCopy(
                        timestampSec = Rational(),
                        buffer = buffer.slice()
                    )
                } else {
                    // The whole frame lies before startSec; it is released below.
                    null
                }
            }
            // The frame ends before endSec, so it is passed whole.
            timestamp + duration < endSec -> {
                audioSamplesHolder.createCopy(
                    timestampSec = timestamp - adjustedStartSec,
                    buffer = buffer
                )
            }
            else -> {
                val worker = allWorkers.getValue(uuid)
                // This frame reaches endSec, so the worker is told to stop producing more.
                worker.requestStop()
                val delta = timestamp + duration - endSec
                val bytesOffset = (delta * timeToPosMultiplier).toInt()
                val correctedOffset = bytesOffset - bytesOffset % (sampleSize * outputFormat.channelCount)
                if (correctedOffset < buffer.limit()) {
                    // Drops the tail past endSec. Rounding down to whole frames can keep up to one
                    // frame past the end.
                    buffer.limit(buffer.limit() - correctedOffset)
                    audioSamplesHolder.createCopy(
                        timestampSec = timestamp - adjustedStartSec,
                        buffer = buffer
                    )
                } else {
                    // The whole frame lies past endSec.
                    null
                }
            }
        }

        if (converted != null) {
            val formatter = audioFormatters[uuid]
            if (formatter != null) {
                formatter.addSamples(converted)
                // When a formatter is present, only the formatter's flushed output reaches the
                // queue.
                flushSamples(formatter, uuid)
            } else {
                queue.put(AudioFrameParams(uuid, converted))
            }
        } else {
            audioSamplesHolder.release()
        }
    }

    private fun processSamples(samplesHolder: AudioSamplesHolder) {
        // processSamples is the mixer's output callback; after a stop request, mixed output is
        // released rather than delivered.
        if (!isStopRequested) {
            onNewData(samplesHolder)
        } else {
            samplesHolder.release()
        }
    }

    fun decode() {
        val threads = workerChunks.map { workers ->
            thread(block = {
                while (workers.isNotEmpty()) {
                    // Each pass calls decode() once on every remaining worker. A worker is dropped
                    // once its result is not PAUSED and its formatter, if any, reports finished.
                    workers.removeAll { worker ->
                        val formatter = audioFormatters[worker.uuid]
                        // The flush comes before decode so that formatted samples are not held
                        // back while the worker keeps producing.
                        formatter?.let { flushSamples(it, worker.uuid) }
                        val formatterFinished = formatter?.isFinished ?: true
                        val playResult = worker.decode()
                        playResult != MediaDecoder.PlayResult.PAUSED && formatterFinished
                    }
                }
            })
        }

        // Frames from all decoding threads are added to the mixer on the calling thread
        while (true) {
            // Non-blocking poll; the loop ends once the queue is empty and no decoding thread was
            // alive before the poll, so a frame put just before a thread ended is still mixed.
            val threadsEnded = threads.none { it.isAlive }
            val frame = queue.poll()
            if (frame != null) {
                mixer.addSamples(frame.uuid, frame.data)
            } else if (threadsEnded) {
                break
            }
        }
        if (!isStopRequested) {
            // A normal end pushes the remaining mixed samples out; after a stop, held samples are
            // released instead.
            mixer.flush()
        } else {
            mixer.releaseSamples()
        }
        // Runs only after every decoding thread has ended, so no thread is still using a worker or
        // formatter.
        allWorkers.values.forEach { it.release() }
        audioFormatters.values.forEach { it.release() }
    }

    fun isStopRequested() = isStopRequested

    fun requestStop() {
        isStopRequested = true
        // Threads keep looping until each worker's decode() returns something other than PAUSED.
        allWorkers.values.forEach { it.requestStop() }
    }
}
