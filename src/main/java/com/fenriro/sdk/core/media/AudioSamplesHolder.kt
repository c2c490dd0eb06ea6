package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.domain.Rational
import java.nio.ByteBuffer

/**
 * A block of PCM samples and the time (seconds) its first sample is played at. Holders may share a
 * pooled buffer: [createNewReference] adds a reference, [release] drops one.
 */
interface AudioSamplesHolder {
    val timestampSec: Rational
    val buffer: ByteBuffer

    fun createCopy(timestampSec: Rational = this.timestampSec, buffer: ByteBuffer = this.buffer): AudioSamplesHolder

    fun createNewReference(): AudioSamplesHolder = this

    fun release() {}
}
