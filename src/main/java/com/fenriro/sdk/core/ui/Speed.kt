package com.fenriro.sdk.core.ui

/**
 * Recording and playback speed factors.
 */
enum class Speed(val value: Float) {
    X05(0.5f),
    X1(1f),
    X2(2f),
    X3(3f)
}
