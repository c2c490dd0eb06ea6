/*
 * Holds fade-in and fade-out durations in milliseconds; EMPTY has both zero.
 */
package com.fenriro.sdk.core.effects

data class FadeEffect(val fadeInDurationMs: Long, val fadeOutDurationMs: Long) {
    companion object {
        val EMPTY = FadeEffect(fadeInDurationMs = 0L, fadeOutDurationMs = 0L)
    }
}
