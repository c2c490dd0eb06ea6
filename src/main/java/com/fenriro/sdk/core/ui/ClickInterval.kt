package com.fenriro.sdk.core.ui

/**
 * Minimal time between two accepted clicks of the same control.
 */
enum class ClickInterval(val milliseconds: Long) {
    NORMAL(500L),
    SHORT(250L)
}
