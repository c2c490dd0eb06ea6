/*
 * Koin wiring for playback: a singleton VideoPlayerProvider hands out players built by a factory,
 * and each player comes from a FenriroVideoPlayer factory binding. The engine is picked once,
 * through a singleton PlayerWrapperFactory chosen by the PlayerType binding.
 */
package com.fenriro.sdk.playback.di

import com.fenriro.sdk.playback.PlayerType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.playback.internal.FenriroVideoPlayer
import com.fenriro.sdk.playback.internal.PlayerWrapperFactory
import com.fenriro.sdk.playback.internal.avplayer.AVPlayerFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.playback.internal.exoplayer.ExoPlayerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

class VePlaybackSdkKoinModule {

    val module = module {
        single {
            // Each request for a player resolves a fresh VideoPlayer from the scope
            val playerFactory = object : VideoPlayerFactory {
                override fun provideVideoPlayer(): VideoPlayer = get()
            }
            VideoPlayerProvider(playerFactory)
        }
        factory<VideoPlayer> {
            // Each get() is resolved from this module by the constructor's parameter types.
            FenriroVideoPlayer(get(), get(), get(), androidContext())
        }
        // With this binding returning EXO, the ExoPlayer branch below is the one taken.
        factory { PlayerType.EXO }
        factory { AVPlayerAudioOutputType.OBOE }
        // As a single, the branch is chosen on first resolution and then reused.
        single<PlayerWrapperFactory> {
            when (get<PlayerType>()) {
                // Passing this::get lets ExoPlayerFactory resolve dependencies from the scope when
                // it needs them.
                PlayerType.EXO -> ExoPlayerFactory(androidContext(), this::get)
                PlayerType.AV -> AVPlayerFactory(androidContext(), get())
            }
        }
    }
}
