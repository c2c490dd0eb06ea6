package com.fenriro.sdk.playback.internal.exoplayer

import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlaybackError.Video

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException

/**
 * Any error other than ExoPlaybackException, and any ExoPlaybackException type outside 0..3, becomes Video.Other with its own
 * message.
 */
internal fun PlaybackException.mapToPlaybackError(): PlaybackError.Video = when (this) {
    // error type: 0 - source, 1 - renderer, 2 - unexpected, 3 - remote
    is ExoPlaybackException -> when (this.type) {
        0 -> Video.Source(errorCodeName, sourceException.message)
        1 -> Video.Renderer(errorCodeName, rendererException.message)
        2 -> Video.Unexpected(errorCodeName, unexpectedException.message)
        3 -> Video.Remote(errorCodeName, this.message)
        else -> Video.Other(errorCodeName, this.message)
    }

    else -> Video.Other(errorCodeName, this.message)
}
