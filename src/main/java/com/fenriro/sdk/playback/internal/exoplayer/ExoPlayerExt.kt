/*
 * Converts an ExoPlayer failure into the SDK's video playback error, keeping the error code name
 * and choosing the message by error type.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlaybackError.Video

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException

/**
 * Any error other than ExoPlaybackException, and an ExoPlaybackException of any other type, becomes Video.Other with its
 * own message.
 */
internal fun PlaybackException.mapToPlaybackError(): PlaybackError.Video = when (this) {
    is ExoPlaybackException -> when (this.type) {
        // Source, renderer and unexpected errors report the message of the wrapped cause, not of
        // the outer exception.
        ExoPlaybackException.TYPE_SOURCE -> Video.Source(errorCodeName, sourceException.message)
        ExoPlaybackException.TYPE_RENDERER -> Video.Renderer(errorCodeName, rendererException.message)
        ExoPlaybackException.TYPE_UNEXPECTED -> Video.Unexpected(errorCodeName, unexpectedException.message)
        // Remote errors report the outer exception's own message.
        ExoPlaybackException.TYPE_REMOTE -> Video.Remote(errorCodeName, this.message)
        else -> Video.Other(errorCodeName, this.message)
    }

    else -> Video.Other(errorCodeName, this.message)
}
