package com.fenriro.sdk.veui.domain

/**
 * Edits the user makes on a clip in the trimmer.
 */
enum class TrimmerAction {
    ROTATE,
    SPLIT,
    TRIM,
    DELETE,
    ADJUST_VOLUME
}
