package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.ve.effects.SpeedTimedEffect

/**
 * Converts between Rational seconds and whole milliseconds; results come back as Rational(ms,
 * 1000).
 */
private val ONE_SEC_MS_Q = Rational(1000L, 1L)

/**
 * Converts from a time on the speed-less timeline to the normal timeline
 * into account the speed of the video.
 * @param initialPosition initial position
 * @return position in Rational
 */
fun Iterable<SpeedTimedEffect>.getNormalPosition(
    initialPosition: Rational
): Rational {
    // For example, 2.5 s becomes 2500 ms, and the result is returned over a denominator of 1000.
    return Rational(
        getNormalPosition(
            initialPositionMs = (initialPosition * ONE_SEC_MS_Q).toLong()
        ),
        ONE_SEC_MS_Q.num
    )
}

fun Iterable<SpeedTimedEffect>.getSpeedPosition(
    initialPosition: Rational
): Rational {
    return Rational(
        getSpeedPosition(
            initialPositionMs = (initialPosition * ONE_SEC_MS_Q).toLong()
        ),
        ONE_SEC_MS_Q.num
    )
}

// Calculates actual position on the timeline by applying speed effect to the initial position
fun Iterable<SpeedTimedEffect>.getNormalPosition(
    initialPositionMs: Long,
    offsetMs: Long = 0
): Long {
    var prevEffect: SpeedTimedEffect? = null
    var resPosition = 0L
    var remainingDuration = initialPositionMs

    for (effect in this) {
        // Effects without an end are ignored in both directions.
        if (effect.isNotFinished) {
            continue
        }
        if (offsetMs > effect.endTotal) {
            continue
        }

        val start = maxOf(effect.startTotal.toLong(), offsetMs)

        // Time between effects runs at normal speed, clamped to the time still left.
        val timeDiff = if (prevEffect == null) {
            start - offsetMs
        } else {
            start - maxOf(prevEffect.endTotal.toLong(), offsetMs)
        }.coerceIn(0, remainingDuration)

        resPosition += timeDiff
        remainingDuration -= timeDiff

        val effectDurationTotal = effect.endTotal - start

        // If the time left ends inside this effect, it covers only remaining * speed source ms.
        // Effect 1000..3000 at speed 2 with input 2000: gap 1000, then 1000 covers the whole
        // effect, giving 3000.
        if (effectDurationTotal / effect.speedValue > remainingDuration) {
            resPosition += (remainingDuration * effect.speedValue).toLong()
            remainingDuration = 0
        } else {
            remainingDuration -= (effectDurationTotal / effect.speedValue).toLong()
            resPosition += effectDurationTotal
        }

        if (remainingDuration == 0L) break
        prevEffect = effect
    }

    // Time past the last effect runs at normal speed.
    return resPosition + remainingDuration
}

// Calculates actual position on the timeline by applying speed effect to the initial position
fun Iterable<SpeedTimedEffect>.getSpeedPosition(
    initialPositionMs: Long,
    offsetMs: Long = 0
): Long {
    // The speed can also drag some extra time from an already trimmed part.
    // When you show this trimmed part, you get more time in total to show.
    // The start and end time of the source video does not change on the timeline.
    // End time = start time + duration.
    // The time to the next track can be calculated as follows. The region of the desired video
    // is taken. The trimmed piece is subtracted from the region.
    // The resulting interval is multiplied by a coefficient, which will result
    // in the time which the region will take on the timeline.
    var resPosition = 0L
    var remainingDuration = initialPositionMs

    for (effect in this) {
        if (effect.isNotFinished) {
            continue
        }

        val start = maxOf(offsetMs, effect.startTotal.toLong())
        // The effect is clipped to the window [offset, offset + initialPositionMs].
        val duration = effect.endTotal.toLong().coerceAtMost(offsetMs + initialPositionMs) - start

        if (duration <= 0) {
            continue
        }
        // Source ms under an effect take duration / speed on the timeline. Effect 0..2000 at speed
        // 2 with input 3000 gives 1000 + 1000 = 2000.
        resPosition += (duration / effect.speedValue).toLong()
        remainingDuration -= duration

        if (remainingDuration == 0L) break
    }

    return resPosition + remainingDuration
}
