package com.fenriro.sdk.playback

/**
 * State of a [VideoPlayer], reported through [VideoPlayer.Callback.onPlayStateChanged].
 */
enum class PlayerState {
    IDLE,
    PREPARING,
    LOADING,
    BUFFERING,
    PLAYING,
    PAUSED,
    FINISHED
}
