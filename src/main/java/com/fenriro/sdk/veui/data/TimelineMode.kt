package com.fenriro.sdk.veui.data

/**
 * How the timeline shows the clips: all in one track (SINGLE) or one track each with effects (MULTI).
 */
enum class TimelineMode {
    SINGLE,
    MULTI
}
