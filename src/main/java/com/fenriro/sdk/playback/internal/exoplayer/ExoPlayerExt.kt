package com.fenriro.sdk.playback.internal.exoplayer

import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlaybackError.Video

import com.google.android.exoplayer2.ExoPlaybackException as ij2
import com.google.android.exoplayer2.PlaybackException as m56

/**
 * Any error other than ij2, and any ij2 type outside 0..3, becomes Video.Other with its own
 * message.
 */
internal fun m56.mapToPlaybackError(): PlaybackError.Video = when (this) {
    // error type: 0 - source, 1 - renderer, 2 - unexpected, 3 - remote
    is ij2 -> when (this.type) {
        0 -> Video.Source(errorCodeName, sourceException.message)
        1 -> Video.Renderer(errorCodeName, rendererException.message)
        2 -> Video.Unexpected(errorCodeName, unexpectedException.message)
        3 -> Video.Remote(errorCodeName, this.message)
        else -> Video.Other(errorCodeName, this.message)
    }

    else -> Video.Other(errorCodeName, this.message)
}
