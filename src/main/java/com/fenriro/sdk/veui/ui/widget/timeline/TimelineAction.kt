package com.fenriro.sdk.veui.ui.widget.timeline

/**
 * Gestures the user starts on the timeline.
 */
enum class TimelineAction {
    SCALE,
    VIDEO_DRAG,
    EFFECT_DRAG
}
