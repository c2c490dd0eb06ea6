package com.fenriro.sdk.veui.domain

/**
 * An effect saved with the session: its place on the timeline.
 */
interface SerializableEffectParams {
    val startOnTimelineMs: Long
    val effectDurationMs: Long
}
