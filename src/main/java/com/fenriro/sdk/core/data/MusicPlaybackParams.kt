package com.fenriro.sdk.core.data

interface MusicPlaybackParams {
    /**
     * Whether a music track shorter than the video starts again from its beginning.
     */
    val shouldLoopPlayback: Boolean
}
