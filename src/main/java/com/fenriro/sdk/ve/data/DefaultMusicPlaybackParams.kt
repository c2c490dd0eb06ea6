package com.fenriro.sdk.ve.data

import com.fenriro.sdk.core.data.MusicPlaybackParams

/**
 * Music plays once: a track shorter than the video is not started again.
 */
class DefaultMusicPlaybackParams : MusicPlaybackParams {
    override val shouldLoopPlayback: Boolean = false
}
