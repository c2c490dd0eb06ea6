package com.fenriro.sdk.core.data

/**
 * The screen a saved session belongs to.
 */
enum class SessionType {
    CAMERA,
    TRIMMER,
    EDITOR
}
