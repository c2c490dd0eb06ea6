package com.fenriro.sdk.playback

/**
 * Engine behind a [VideoPlayer]: ExoPlayer or the SDK's own audio/video player.
 */
enum class PlayerType {
    EXO,
    AV
}
