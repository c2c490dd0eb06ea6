/*
 * Each FormatterInfo gets its own SingleAudioFormatter, and all of them share one BufferQueue.
 * Their filtered output and any unmatched input both go into the ready list. addSamples routes
 * each holder, flush drains ready in arrival order, and the ready list is guarded by its own
 * monitor because filter callbacks may add to it on other threads.
 */
package com.fenriro.sdk.ve.media

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder

/**
 * Formats one track: samples whose time falls in an interval go through that interval's filter,
 * the others pass unchanged. Output waits in order until flush.
 */
internal class AudioFormatterInternal(private val infos: List<FormatterInfo>) : TrackAudioFormatter {

    override val queue = BufferQueue(BUFFERS_COUNT, BUFFER_SIZE)

    private val ready = mutableListOf<AudioSamplesHolder>()

    private val formatters = infos.map { info ->
        SingleAudioFormatter(
            uuid = info.uuid,
            filterGraph = info.filterSpec,
            bufferQueue = queue,
            frameListener = { synchronized(ready) { ready.add(it.data) } }
        )
    }

    /**
     * Only counts output waiting in ready; samples still inside a filter are not considered.
     */
    override val isFinished: Boolean
        get() = synchronized(ready) { ready.isEmpty() }

    override fun addSamples(data: AudioSamplesHolder) {
        // The first interval wins, with the start inclusive and the end exclusive: for intervals
        // [0,2) and [2,5), a sample at 2.0 goes to the second one.
        val index = infos.indexOfFirst { data.timestampSec >= it.startSec && data.timestampSec < it.endSec }
        if (index == -1) {
            synchronized(ready) { ready.add(data) }
        } else {
            formatters[index].addSamples(data)
            data.release()
        }
    }

    override fun flush(): List<AudioSamplesHolder> = synchronized(ready) {
        ready.toList().also { ready.clear() }
    }

    /**
     * fromPts is not used: every filter is cleared and every pending output holder is released.
     */
    override fun reset(fromPts: Rational?) {
        formatters.forEach { it.clear() }
        flush().forEach { it.release() }
    }

    override fun release() {
        reset(null)
        // reset comes first, so held samples are released before the queue they may belong to.
        queue.release()
    }

    private companion object {
        const val BUFFERS_COUNT = 16
        const val BUFFER_SIZE = 64 * 1024
    }
}
