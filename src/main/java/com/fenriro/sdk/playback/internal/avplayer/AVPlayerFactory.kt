/*
 * Builds AVPlayerWrapper instances for the PlayerWrapperFactory interface. Each one is built from
 * the stored Context, PlayerVideoDecoderFactory and an audio output provider picked by the
 * AVPlayerAudioOutputType given at construction.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import com.fenriro.sdk.playback.internal.PlayerWrapperFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.playback.internal.avplayer.audio.AudioTrackOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.OboeAudioOutputProvider

internal class AVPlayerFactory(private val context: Context, private val audioOutputType: AVPlayerAudioOutputType) :
    PlayerWrapperFactory {

    /**
     * The when is an expression over the enum, so adding a constant without a branch fails to
     * compile. Each call creates a new provider.
     */
    private fun provideAudioOutput(audioOutputType: AVPlayerAudioOutputType): AVPlayerAudioOutputProvider {
        return when (audioOutputType) {
            AVPlayerAudioOutputType.OBOE -> OboeAudioOutputProvider()
            AVPlayerAudioOutputType.AUDIO_TRACK -> AudioTrackOutputProvider()
        }
    }

    /**
     * Every call returns a new wrapper with its own new audio provider. The output type stays
     * fixed for this factory's lifetime.
     */
    override fun providePlayerWrapper(): AVPlayerWrapper {
        return AVPlayerWrapper(context, PlayerVideoDecoderFactory, provideAudioOutput(audioOutputType))
    }
}
