package com.fenriro.sdk.core.data

/**
 * Kind of audio asked from a track picker: music tracks, sound effects, or both.
 */
enum class TrackType {
    ALL,
    TRACK,
    EFFECT
}

enum class SortOrder {
    NONE,
    DESC
}
