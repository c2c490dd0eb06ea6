package com.fenriro.sdk.veui.ui.music

import android.content.Context
import android.util.Range

import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

/**
 * Playback contract for one music effect. Position updates default to a frequency of 1 and a no-op
 * tick, so a caller passing neither receives no position values.
 */
interface EditMusicPlayer {
    /** Set audio source */
    fun setSource(context: Context, musicEffect: EditorMusicEffect)

    /** Set volume for the player */
    fun setVolume(volume: Float)

    /** Check playing status */
    fun isPlaying(): Boolean

    /** Set playing range */
    fun setRange(range: Range<Float>)

    /** Set current position update callback */
    fun requestCurrentPositionUpdates(
        frequency: Long = 1L,
        tick: ((Long) -> Unit) = {},
    )

    /** Remove current time updates callback */
    fun removeCurrentPositionUpdates()

    /** Jump to the given position */
    fun seekTo(progressPos: Int)

    /** Start playing */
    fun start()

    /** Pause playing */
    fun pause()

    /** Release resources */
    fun release()

    /** Apply fade */
    fun applyFade(fadeEffect: FadeEffect)
}
