package com.fenriro.sdk.audiobrowser.domain

/**
 * Where a track lives: on the device or on a music service.
 */
enum class TrackSource {
    LOCAL,
    REMOTE
}
