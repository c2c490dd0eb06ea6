package com.fenriro.sdk.ve.media

import com.fenriro.sdk.core.domain.Rational

/**
 * Represents the timings of a single audio
 */
internal data class SingleAudioParams(
    /**
     * Expected start time of given audio (in seconds).
     */
    val startSec: Rational,

    /**
     * Limited End time of given audio (in seconds).
     */
    val endSec: Rational,

    /**
     * Expected start time of given audio (in seconds). Shifted to frame start
     */
    val adjustedStartSec: Rational
)
