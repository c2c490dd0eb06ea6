package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational

/**
 * Timings of one audio of the music player, in seconds: the span read from its source (with
 * playStartSec, where reading starts after a seek) and the span it fills on the speed timeline.
 * timelineNormalStartSec is its start on the timeline without speed effects.
 */
internal data class SingleAudioParams(
    val sourceStartSec: Rational,
    val playStartSec: Rational,
    val sourceEndSec: Rational,
    val timelineNormalStartSec: Rational,
    val timelineStartSec: Rational,
    val timelineEndSec: Rational,
    val volume: Float,
    val isSpeedAffected: Boolean,
)
