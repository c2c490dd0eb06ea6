package com.fenriro.sdk.playback

/**
 * How the video fits the surface: fitted to the surface height, or wholly inside it.
 */
enum class PlayerScaleType {
    FIT_SCREEN_HEIGHT,
    CENTER_INSIDE
}
