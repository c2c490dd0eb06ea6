package com.fenriro.sdk.core.params

/**
 * Camera sensor orientation, in 90 degree steps (ordinal * 90).
 */
enum class CameraOrientation {
    DEG_0,
    DEG_90,
    DEG_180,
    DEG_270
}
