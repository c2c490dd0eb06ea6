package com.fenriro.sdk.playback

/**
 * Makes the players that [VideoPlayerProvider] pools.
 */
interface VideoPlayerFactory {
    fun provideVideoPlayer(): VideoPlayer
}
