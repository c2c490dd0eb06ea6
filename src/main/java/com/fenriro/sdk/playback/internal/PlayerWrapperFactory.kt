package com.fenriro.sdk.playback.internal

/**
 * Makes the [PlayerWrapper] each prepared video player decodes through.
 */
internal interface PlayerWrapperFactory {
    fun providePlayerWrapper(): PlayerWrapper
}
