package com.fenriro.sdk.playback.internal.exoplayer

import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlaybackError.Video

import unnamed.ij2
import unnamed.m56

/**
 * Any error other than ij2, and any ij2 type outside 0..3, becomes Video.Other with its own
 * message.
 */
internal fun m56.mapToPlaybackError(): PlaybackError.Video = when (this) {
    // error type: 0 - source, 1 - renderer, 2 - unexpected, 3 - remote
    is ij2 -> when (this.w) {
        0 -> Video.Source(a(), i().message)
        1 -> Video.Renderer(a(), h().message)
        2 -> Video.Unexpected(a(), j().message)
        3 -> Video.Remote(a(), this.message)
        else -> Video.Other(a(), this.message)
    }

    else -> Video.Other(a(), this.message)
}
