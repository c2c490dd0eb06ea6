/*
 * Contract for a per-track audio formatter with a buffer queue, flushing and reset from an
 * optional timestamp.
 */
package com.fenriro.sdk.ve.media

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder

interface TrackAudioFormatter {
    val queue: BufferQueue
    val isFinished: Boolean

    fun addSamples(data: AudioSamplesHolder)
    fun flush(): List<AudioSamplesHolder>
    fun reset(fromPts: Rational?)
    fun release()
}
