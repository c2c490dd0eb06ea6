/*
 * Describes what every sync object exposes: its player state, current window and position, its
 * speed effects, and a listener for position changes, state changes and restarts.
 */
package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.ve.effects.SpeedTimedEffect

/**
 * Common interface for video, audio and their synchronization implementations
 */
internal interface AVPlayerSync {

    val playerState: PlayerState

    val currentWindow: Int

    val currentPositionMs: Int

    fun setSpeedEffects(speedEffects: Iterable<SpeedTimedEffect>)

    interface Listener {
        // The empty default lets a listener ignore position updates and implement only the state
        // and restart callbacks.
        fun onPositionChanged(window: Int, positionInWindowMs: Int) {}

        fun onPlayerStateChanged(state: PlayerState)

        fun onRestarted()
    }
}
