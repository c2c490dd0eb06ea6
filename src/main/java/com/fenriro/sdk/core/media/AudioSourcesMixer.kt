/*
 * Mixes PCM audio from several sources, each placed on a shared timeline by its start time, into
 * buffers handed to a callback. Callers queue chunks per source through addSamples, which flushes
 * at once: processAudio repeatedly picks a window starting at the earliest unconsumed sample,
 * zeroes a buffer from the provider and mixes each source's queued data into it, moving
 * currentTimestampSec to the window's end. When no source covers the current time and a later
 * source exists, silence buffers are emitted up to that source's start and mixing is retried. A
 * lone source at full volume is passed through unmixed, with its timestamp shifted by its start.
 * Output buffers go back to the provider once every reference to them is released.
 */
package com.fenriro.sdk.core.media

import android.os.ParcelUuid
import com.fenriro.sdk.core.data.AudioSamplesMixer
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.max
import com.fenriro.sdk.core.ext.min
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Mixes samples of several audio sources into one output buffer.
 *
 * It's assumed here that:
 * * Audio sources provide the raw data frames in PCM format with same format of samples
 */
class AudioSourcesMixer(
    sources: List<Source>,
    private val bufferProvider: MediaBufferProvider,
    private val onNewData: (AudioSamplesHolder) -> Unit,
) {

    /**
     * Sources keyed by uuid; with duplicate uuids, associateBy keeps the last source.
     */
    private val audioSources: Map<ParcelUuid, Source>
    /**
     * One FIFO queue of not yet fully consumed chunks per source; a zero-capacity chunk at the
     * tail marks that source's end.
     */
    private val audioDataHolder: Map<ParcelUuid, LinkedList<AudioSamplesHolder>>
    /**
     * True only for exactly one source at volume 1, in which case chunks are forwarded without
     * mixing.
     */
    private val shouldSkipProcessing: Boolean
    /**
     * Set whenever an attempt stops because the provider had no free buffer, and cleared on the
     * next attempt that finds one.
     */
    var isWaitingForBuffer: Boolean = false
        private set

    /**
     * End of the last mixed or silent output on the timeline; it decides which sources count as
     * active and where silence starts.
     */
    var currentTimestampSec = Rational()
        private set
    /**
     * Bytes in one frame across all channels; every offset and size is rounded down to a multiple
     * of it.
     */
    private val sampleSize = RecordingParams.audioFormatBytes * RecordingParams.channelCount

    /**
     * @param sources Audio sources which should be mixed.
     * @param onNewData callback which will be called when new samples is became available.
     *
     * */
    constructor(sources: List<Source>, onNewData: (AudioSamplesHolder) -> Unit) : this(
        sources,
        DefaultMediaBufferProvider(5),
        onNewData,
    )

    init {
        audioSources = sources.associateBy { it.uuid }
        audioDataHolder = sources.associate { it.uuid to LinkedList() }
        shouldSkipProcessing = sources.singleOrNull()?.volume == 1f
    }

    /**
     * Convert audio samples array position in bytes to the time when it should be played.
     */
    private fun audioBufferPosition2Time(posBytes: Int): Rational {
        // Bytes divided by bytes per second; for example, at 44100 Hz and 4-byte frames, 17640
        // bytes gives 17640 / 176400 = 0.1 s.
        return Rational(
            posBytes.toLong(),
            RecordingParams.audioSampleRate.toLong() * sampleSize
        )
    }

    /**
     * Convert time in seconds to the position in the audio samples array in bytes.
     */
    private fun audioTime2BufferPosition(timeSec: Rational): Rational {
        // Inverse of audioBufferPosition2Time: 0.1 s at 176400 bytes per second gives 17640 bytes,
        // still as a Rational so callers choose when to truncate.
        return timeSec * Rational(RecordingParams.audioSampleRate.toLong() * sampleSize)
    }

    /**
     * Emits windows until processAudio returns null, which happens when no buffer is free, no
     * source is ready, or the window would be empty.
     */
    private fun flushInternal() {
        do {
            val data = processAudio() ?: break
            onNewData(data)
        } while (true)
    }

    /**
     * When the queue ends with an end marker, the marker's timestamp replaces the declared
     * duration; for example, a marker at 4 s makes the source last 4 s even if declared longer or
     * unspecified.
     */
    private fun getAdjustedDuration(source: Source): Rational =
        audioDataHolder[source.uuid]
            ?.lastOrNull()
            ?.takeIf { it.isEofSignal() }
            ?.timestampSec
            ?: source.durationSec

    /**
     * A zero-capacity buffer carries no samples and is treated as the end-of-stream marker.
     */
    private fun AudioSamplesHolder.isEofSignal(): Boolean {
        return buffer.capacity() == 0
    }

    /**
     * This function mix audio samples from different audio sources into one buffer
     * of at most [MAX_BUFFER_SIZE] bytes.
     * */
    private fun processAudio(): AudioSamplesHolder? {
        // Checked first, so the flag reflects buffer shortage even when no data would have been
        // mixed.
        if (!bufferProvider.isAvailable()) {
            isWaitingForBuffer = true
            return null
        }
        isWaitingForBuffer = false
        // Nothing is mixed until every active source has real data queued, so sources stay aligned
        // instead of one racing ahead.
        if (audioDataHolder.values.any { it.isNotEmpty() } && shouldProcessAudio()) {
            if (shouldSkipProcessing) {
                // With a single source the first entry is that source; its chunk is popped and
                // re-stamped by startSec.
                val (audioSourceUuid, audioSampleList) = audioDataHolder.entries.first()
                val realSample = audioSampleList.pop()
                val startTime = audioSources.getValue(audioSourceUuid).startSec

                return realSample.createCopy(
                    timestampSec = realSample.timestampSec + startTime,
                )
            } else {

                // Long.MAX_VALUE acts as a sentinel meaning no source has a real chunk at the head
                // of its queue.
                var minStartTime = Rational(Long.MAX_VALUE)
                // The earliest end of queued data across sources, so a window never runs past data
                // that any source has already delivered.
                var earliestEndTime = Rational(Long.MAX_VALUE)
                for ((audioSourceUuid, buffer) in audioDataHolder) {
                    if (buffer.isEmpty()) continue
                    // The head chunk's buffer position shows how much of it earlier windows
                    // already consumed.
                    val audioSample = buffer.first
                    if (audioSample.isEofSignal()) {
                        continue
                    }

                    val scheduledAudioTimestamp =
                        audioSources.getValue(audioSourceUuid).startSec + audioSample.timestampSec
                    val realAudioTimestamp =
                        scheduledAudioTimestamp + audioBufferPosition2Time(audioSample.buffer.position())

                    minStartTime = min(realAudioTimestamp, minStartTime)

                    // The head is not an end marker here, so at least one non-marker chunk exists
                    // and last cannot fail.
                    val audioDataLastSample = buffer.last { !it.isEofSignal() }

                    val startTime = audioSources.getValue(audioSourceUuid).startSec
                    val endTimestamp =
                        startTime + audioDataLastSample.timestampSec +
                                audioBufferPosition2Time(audioDataLastSample.buffer.limit())

                    earliestEndTime = min(endTimestamp, earliestEndTime)
                }

                // Every non-empty queue starts with an end marker, so there is nothing to mix.
                if (minStartTime.num == Long.MAX_VALUE) {
                    return null
                }

                // The window ends MAX_BUFFER_SIZE bytes after minStartTime, or at earliestEndTime if
                // that is sooner. With 44100 Hz and 4-byte frames, 32000 bytes is about 0.18 s.
                val audioProcessingEndTime =
                    (minStartTime + audioBufferPosition2Time(MAX_BUFFER_SIZE)).coerceAtMost(earliestEndTime)
                // Window length in bytes; for example, 0.05 s at 176400 bytes per second gives
                // 8820 bytes.
                var size = audioTime2BufferPosition(audioProcessingEndTime - minStartTime)
                    .toInt()
                // Truncated to whole frames, so 7001 bytes with 4-byte frames becomes 7000.
                size -= size % sampleSize
                if (size <= 0) return null

                // The index identifies the buffer for bufferProvider.release once the result's
                // last reference is released.
                val (dataIndex, providedBuffer) = bufferProvider.provide(size)
                providedBuffer.limit(size)
                providedBuffer.rewind()
                // Zeroed before mixing so that sources with no data in part of the window
                // contribute silence there.
                AudioSamplesMixer.erase(providedBuffer)


                for ((audioSourceUuid, dataList) in audioDataHolder) {
                    val audioSample = dataList.firstOrNull() ?: continue
                    val startTime = audioSources.getValue(audioSourceUuid).startSec
                    // Despite its name, this is the time of the source's next unconsumed byte;
                    // sources whose next byte lies past the window are left for a later call.
                    val endTime = startTime +
                            audioSample.timestampSec +
                            audioBufferPosition2Time(audioSample.buffer.position())
                    if (endTime <= audioProcessingEndTime) {

                        val scheduledAudioTimestamp = startTime + audioSample.timestampSec
                        val realAudioTimestamp =
                            scheduledAudioTimestamp +
                                    audioBufferPosition2Time(audioSample.buffer.position())
                        // Byte offset of this source inside the output, measured from the window
                        // start; 0.01 s after minStartTime at 176400 bytes per second gives 1764.
                        var pos = audioTime2BufferPosition(realAudioTimestamp - minStartTime)
                            .toInt()
                        pos -= pos % sampleSize

                        // Negative offsets are clamped to the start of the output buffer.
                        providedBuffer.position(pos.coerceAtLeast(0))

                        // All queued chunks of the source are passed in order against the same
                        // output buffer; a chunk is released and dropped only once its buffer has
                        // no remaining bytes, otherwise it stays with its position kept for the
                        // next window.
                        val iterator = dataList.iterator()
                        while (iterator.hasNext()) {
                            val sample = iterator.next()
                            if (!sample.isEofSignal()) {
                                AudioSamplesMixer.mixSamples(
                                    sample.buffer,
                                    providedBuffer,
                                    (MAX_VOLUME * audioSources.getValue(audioSourceUuid).volume).roundToInt(),
                                )
                                if (!sample.buffer.hasRemaining()) {
                                    sample.release()
                                    iterator.remove()
                                }
                            }
                        }
                    }
                }
                providedBuffer.rewind()
                // The timeline advances by the full window length, not by the bytes any single
                // source supplied.
                currentTimestampSec = minStartTime + audioBufferPosition2Time(providedBuffer.limit())
                return SamplesResult(minStartTime, providedBuffer, dataIndex)
            }
        } else {
            return null
        }
    }

    private fun sendEmptySamples(from: Rational, to: Rational) {
        // The silence length is to minus from, but each buffer is stamped from
        // currentTimestampSec, which advances per buffer.
        isWaitingForBuffer = false
        // Whole frames, rounded up, so the count reaches 0 and the silence reaches the next source.
        var remainingSilenceBytes = ceil(audioTime2BufferPosition(to - from).toDouble() / sampleSize).toLong() * sampleSize
        // For example, 0.5 s at 176400 bytes per second is 88200 bytes, sent as 32000, 32000 and
        // 24200; if no buffer is free the rest is dropped and the flag is set.
        while (remainingSilenceBytes != 0L) {
            if (!bufferProvider.isAvailable()) {
                isWaitingForBuffer = true
                break
            }
            var size = remainingSilenceBytes.coerceAtMost(MAX_BUFFER_SIZE.toLong()).toInt()
            size -= size % sampleSize
            val (dataIndex, providedBuffer) = bufferProvider.provide(size)
            providedBuffer.rewind()
            AudioSamplesMixer.erase(providedBuffer)

            val shift = audioBufferPosition2Time(size)

            with(providedBuffer) {
                remainingSilenceBytes -= size
                limit(size)
                rewind()

                // Each silence buffer is stamped with its start.
                val result = SamplesResult(currentTimestampSec, providedBuffer, dataIndex)
                currentTimestampSec += shift
                onNewData(result)
            }
        }
    }

    /**
     * Fills the void between the current timestamp and closest sound source, that starts in the
     * future relative to [currentTimestampSec] and previous sound source, that finishes in the past
     * relative to [currentTimestampSec]
     */
    private fun sendEmptySamplesIfNeeded(): Boolean {
        // A source with unspecified duration covers every time from its start onward.
        val isTimestampTakenByAudioSource = audioSources.values.any {
            currentTimestampSec >= it.startSec && (getAdjustedDuration(it) == UNSPECIFIED_DURATION ||
                currentTimestampSec < (it.startSec + getAdjustedDuration(it)))
        }
        if (isTimestampTakenByAudioSource) {
            return false
        }

        // Folds to the latest finish at or before the current time and the earliest start after
        // it; since the fold starts from currentTimestampSec and only takes the max with earlier
        // points, the finish stays equal to currentTimestampSec.
        val closestAudioSources = audioSources.values.fold(
            Pair(currentTimestampSec, Rational(Long.MAX_VALUE))
        ) { pair, source ->
            val sourceFinishPoint = source.startSec + getAdjustedDuration(source)
            val currentFinishPoint =
                if (sourceFinishPoint <= currentTimestampSec) max(
                    pair.first,
                    sourceFinishPoint
                ) else pair.first
            val currentStartPoint =
                if (source.startSec > currentTimestampSec) min(
                    pair.second,
                    source.startSec
                ) else pair.second
            Pair(currentFinishPoint, currentStartPoint)
        }

        val (finishPointTimestamp, startPointTimestamp) = closestAudioSources
        // No later source exists, so there is no gap to fill.
        if (startPointTimestamp.num == Long.MAX_VALUE || finishPointTimestamp >= startPointTimestamp) {
            return false
        }

        // For example, at 2 s with one source ended at 1.5 s and another starting at 3 s, 1 s of
        // silence is sent.
        sendEmptySamples(finishPointTimestamp, startPointTimestamp)
        return true
    }

    /**
     * Figures out if processing samples conceptually makes sense.
     */
    private fun shouldProcessAudio(): Boolean {
        // Selects sources active at the current time whose queue is not just a single end marker.
        val shouldWaitForSources = audioDataHolder
            .entries
            .filter { (uuid, sources) ->
                val source = audioSources.getValue(uuid)
                if (source.startSec <= currentTimestampSec) {
                    if (source.durationSec == UNSPECIFIED_DURATION) {
                        return@filter true
                    } else if ((source.startSec + getAdjustedDuration(source)) > currentTimestampSec) {
                        return@filter !sources.singleOrNull().let { it != null && it.isEofSignal() }
                    }
                }
                return@filter false
            }
        // Mixing starts only if some source is active and each active one has at least one real
        // chunk queued.
        return shouldWaitForSources.isNotEmpty() && shouldWaitForSources.all { sources ->
            sources.value.any {
                !it.isEofSignal()
            }
        }
    }

    /**
     * Releases and drops every queued chunk; the timeline position and sources are kept.
     */
    fun releaseSamples() {
        audioDataHolder.values.forEach {
            it.forEach { samples ->
                samples.release()
            }
            it.clear()
        }
    }

    /**
     * Allows to manually switch sound mixers timeline to another position
     */
    fun resetPositionTo(positionSec: Rational) {
        // Only the timeline moves; queued chunks stay and keep their own timestamps.
        currentTimestampSec = positionSec
    }

    fun addSamples(uuid: ParcelUuid, buffer: ByteBuffer, timestampSec: Rational) {
        addSamples(uuid, SimpleAudioSamplesHolder(timestampSec, buffer))
    }

    /**
     * getValue throws NoSuchElementException for a uuid not passed to the constructor; each added
     * chunk triggers an immediate flush.
     */
    fun addSamples(uuid: ParcelUuid, data: AudioSamplesHolder) {
        audioDataHolder.getValue(uuid).add(data)
        flush()
    }

    /**
     * After silence moves currentTimestampSec to a later source's start, that source becomes
     * active, so a second pass can mix data that was blocked before.
     */
    fun flush() {
        flushInternal()
        if (sendEmptySamplesIfNeeded()) {
            flushInternal()
        }
    }

    /**
     * Placement of one source on the mixer timeline in seconds, with its gain; duration defaults
     * to the unspecified sentinel.
     */
    data class Source @JvmOverloads constructor(
        val uuid: ParcelUuid = ParcelUuid(UUID.randomUUID()),
        val startSec: Rational = Rational(),
        val durationSec: Rational = UNSPECIFIED_DURATION,
        val volume: Float,
    )

    /**
     * Inner so release can reach the mixer's bufferProvider; all copies share one reference
     * counter.
     */
    inner class SamplesResult(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val dataIndex: Int,
        private val refCount: AtomicInteger = AtomicInteger(1),
    ) : AudioSamplesHolder {

        /**
         * Copies share the counter without incrementing it.
         */
        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): SamplesResult {
            return SamplesResult(timestampSec, buffer, dataIndex, refCount)
        }

        /**
         * Increments the shared count before delegating to super.
         */
        override fun createNewReference(): AudioSamplesHolder {
            refCount.incrementAndGet()
            return super.createNewReference()
        }

        /**
         * The provider buffer is returned only when the shared count drops to zero.
         */
        override fun release() {
            if (refCount.decrementAndGet() == 0) {
                bufferProvider.release(dataIndex)
            }
        }

    }

    companion object {
        const val TAG = "AudioPreProcessor"

        /**
         * Maximum size in bytes of a mixed samples buffer.
         */
        const val MAX_BUFFER_SIZE = 32000
        /**
         * Gain scale factor for mixSamples, equal to unity volume.
         */
        private const val MAX_VOLUME = 256
        /**
         * Sentinel compared by equality; durations set to it never end a source.
         */
        private val UNSPECIFIED_DURATION = Rational(-1, 1)
    }
}
