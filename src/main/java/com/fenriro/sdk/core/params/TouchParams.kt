package com.fenriro.sdk.core.params

/**
 * One touch point, in view pixels, with its pointer id.
 */
data class TouchParams(
    val x: Float,
    val y: Float,
    val id: Long
)
