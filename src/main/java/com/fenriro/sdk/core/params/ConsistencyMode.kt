package com.fenriro.sdk.core.params

/**
 * How the effect player's rendering follows the input frames; SYNCHRONOUS draws each pushed frame.
 */
enum class ConsistencyMode {
    SYNCHRONOUS
}
