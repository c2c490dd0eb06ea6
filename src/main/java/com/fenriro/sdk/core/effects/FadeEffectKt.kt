/*
 * Adds zero checks and a fitting step to FadeEffect; recalculated sizes the fades for a track
 * length using the first of four cases that matches, checked in order.
 */
package com.fenriro.sdk.core.effects

import kotlin.math.roundToLong

val FadeEffect.hasFadeIn: Boolean
    get() = fadeInDurationMs > 0L

val FadeEffect.hasFadeOut: Boolean
    get() = fadeOutDurationMs > 0L

val FadeEffect.isEmpty: Boolean
    get() = fadeInDurationMs == 0L && fadeOutDurationMs == 0L

fun FadeEffect.recalculated(trackDuration: Long): FadeEffect {
    return when {
        isEmpty -> copy()
        // Fades that already fit are still capped at half the track each, e.g. track 1000 with 600
        // and 100 becomes 500 and 100.
        fadeInDurationMs + fadeOutDurationMs < trackDuration -> {
            val maxIntervalDuration = trackDuration / 2
            copy(
                fadeInDurationMs = fadeInDurationMs.coerceIn(0L, maxIntervalDuration),
                fadeOutDurationMs = fadeOutDurationMs.coerceIn(0L, maxIntervalDuration)
            )
        }
        fadeInDurationMs == fadeOutDurationMs -> {
            // Equal fades split the track, and the rounded half goes to fade-in: track 1001 gives
            // 501 and 500.
            val halfTrackDuration = (trackDuration / 2f).roundToLong()
            FadeEffect(
                fadeInDurationMs = halfTrackDuration,
                fadeOutDurationMs = trackDuration - halfTrackDuration
            )
        }
        else -> {
            // Scale both fades proportionally so that together they fit the track
            val sourceTotalFadeDuration = fadeInDurationMs + fadeOutDurationMs
            // Example: track 1000 with 900 and 300 scales by 1000/1200 to 750 and 250, then
            // fade-in is capped at 500.
            val durationMultiplier = trackDuration.toDouble() / sourceTotalFadeDuration
            val newFadeInDuration = (fadeInDurationMs * durationMultiplier).roundToLong()
                .coerceIn(0L, trackDuration / 2)
            val newFadeOutDuration = (fadeOutDurationMs * durationMultiplier).roundToLong()
                .coerceIn(0L, trackDuration / 2)
            FadeEffect(
                fadeInDurationMs = newFadeInDuration,
                fadeOutDurationMs = newFadeOutDuration
            )
        }
    }
}
