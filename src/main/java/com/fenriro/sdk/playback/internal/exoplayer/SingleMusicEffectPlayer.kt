/*
 * Plays one music effect's audio on its own ExoPlayer, kept in step with a video timeline. A
 * timeline position is mapped to a source position by scaling its offset inside the effect by
 * normalSpeedEffectDurationMs over effectDurationMs and adding startOnSourceMs. start and seekTo
 * move the audio to the matching spot. updatePlayerPosition, fed video position ticks, begins
 * playback when the video reaches the effect and pauses it once the effect's span has passed.
 * isVideoPlaying and isEffectPlayed gate those ticks, so a finished effect is not replayed until
 * start, restart or a new effect resets the flag.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import android.os.ParcelUuid

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.music.getAsTimelineRange
import com.fenriro.sdk.ve.effects.music.obtainVolume

import kotlin.LazyThreadSafetyMode

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource

internal class SingleMusicEffectPlayer(
    context: Context,
    musicEffect: MusicEffect
) : MusicEffectPlayer {

    companion object {
        private const val LOG_TAG = "MusicEffectPlayer"
    }

    private val player = ExoPlayer.Builder(context)
        .build()

    /**
     * Constant-bitrate seeking lets the extractor seek in files without a seek table by estimating
     * the position from the bitrate.
     */
    private val extractorFactory by lazy(LazyThreadSafetyMode.NONE) {
        ProgressiveMediaSource.Factory(
            DefaultDataSource.Factory(context),
            DefaultExtractorsFactory().apply {
                setConstantBitrateSeekingEnabled(true)
            }
        )
    }

    override val trackId: ParcelUuid = musicEffect.uuid
    /**
     * True between start and stop; updatePlayerPosition ignores ticks while it is false.
     */
    private var isVideoPlaying: Boolean = false
    /**
     * Set once the effect's span has played or the video started past it, which blocks further
     * automatic playback.
     */
    private var isEffectPlayed: Boolean = false
    private var musicEffect: MusicEffect = musicEffect

    /**
     * Loads the source and parks it, paused, at startOnSourceMs as soon as the player is built.
     */
    init {
        initWithEffect(musicEffect)
    }

    /**
     * Reloads the media from the argument first, then replaces the stored effect.
     */
    override fun putMusicEffect(effect: MusicEffect) {
        with(effect) {
            initWithEffect(effect)
            musicEffect = effect
        }
    }

    override fun release() {
        SdkLogger.debug(LOG_TAG, "release")
        player.release()
    }

    override fun restart() {
        SdkLogger.debug(LOG_TAG, "restart")
        // Pauses and rewinds to the source start; playback resumes only through start or a
        // position tick.
        player.playWhenReady = false
        isEffectPlayed = false
        player.seekTo(musicEffect.startOnSourceMs)
    }

    override fun seekTo(positionMs: Long) {
        val effectTimelineRange = musicEffect.getAsTimelineRange()
        // Outside the effect the audio position is left as it is, but the player is still paused
        // below.
        if (positionMs in effectTimelineRange) {
            // Example: an effect starting at timeline 5000 with effectDurationMs 4000 and
            // normalSpeedEffectDurationMs 8000; position 7000 gives offset 2000, scaled to 4000,
            // so the seek goes to startOnSourceMs + 4000.
            val workingPositionMs = positionMs - musicEffect.startOnTimelineMs
            // position relative effect start point normalize to original
            val originEffectPositionMs =
                workingPositionMs / musicEffect.effectDurationMs.toDouble() * musicEffect.normalSpeedEffectDurationMs
            player.seekTo(musicEffect.startOnSourceMs + originEffectPositionMs.toLong())
            player.volume = musicEffect.obtainVolume(positionMs.toInt())
        }
        player.playWhenReady = false
    }

    override fun setSpeed(speed: Float) {
        player.setPlaybackParameters(PlaybackParameters(speed))
    }

    override fun start(videoPositionMs: Long) {
        SdkLogger.debug(LOG_TAG, "start from = $videoPositionMs")
        isVideoPlaying = true
        val effectTimelineRange = musicEffect.getAsTimelineRange()
        when {
            // Before the effect, rewind to its source start and stay paused, so a later tick can
            // begin it on time.
            videoPositionMs < effectTimelineRange.first -> {
                isEffectPlayed = false
                player.seekTo(musicEffect.startOnSourceMs)
            }

            // Inside the effect, seek to the scaled source position and play at once.
            videoPositionMs in effectTimelineRange -> {
                isEffectPlayed = false
                val workingPositionMs = videoPositionMs - musicEffect.startOnTimelineMs
                // position relative effect start point normalize to original
                val originEffectPositionMs =
                    workingPositionMs / musicEffect.effectDurationMs.toDouble() * musicEffect.normalSpeedEffectDurationMs
                player.seekTo(musicEffect.startOnSourceMs + originEffectPositionMs.toLong())
                player.volume = musicEffect.obtainVolume(videoPositionMs.toInt())
                player.playWhenReady = true
            }

            // Past the effect, only mark it played so ticks never start it; the player itself is
            // left alone.
            videoPositionMs > effectTimelineRange.last -> isEffectPlayed = true
        }
    }

    /**
     * Pauses the music player and marks the video as not playing.
     */
    override fun stop() {
        SdkLogger.debug(LOG_TAG, "stop")
        isVideoPlaying = false
        player.playWhenReady = false
    }

    override fun updateMusicEffect(effect: MusicEffect) {
        // map the source position back to the timeline position of the current effect
        val sourceOffsetMs = player.currentPosition - musicEffect.startOnSourceMs
        val timelinePositionMs = musicEffect.startOnTimelineMs +
            sourceOffsetMs / musicEffect.normalSpeedEffectDurationMs.toDouble() * musicEffect.effectDurationMs
        musicEffect = effect
        player.volume = musicEffect.obtainVolume(timelinePositionMs.toInt())
    }

    override fun updatePlayerPosition(positionMs: Int) {
        // Ticks do nothing unless the video is playing and this effect has not finished.
        if (isVideoPlaying && !isEffectPlayed) {
            // if we not play audio playback but the video just reached audio effects start time then play audio player
            if (!player.isPlaying && positionMs >= musicEffect.startOnTimelineMs) {
                player.playWhenReady = true
            }
            // if we played all duration then stop the player
            if (player.isPlaying && positionMs >= musicEffect.startOnTimelineMs + musicEffect.effectDurationMs) {
                player.playWhenReady = false
                isEffectPlayed = true
            }
            // Recomputed on every tick, so a position-dependent volume follows the video.
            player.volume = musicEffect.obtainVolume(positionMs)
        }
    }

    private fun initWithEffect(effect: MusicEffect) {
        val audioSource = extractorFactory.createMediaSource(MediaItem.fromUri(effect.playUri))
        // Halts any current playback before the media source is replaced.
        player.stop()
        player.setMediaSource(audioSource)
        player.prepare()
        // Loops the source; the end of the span is enforced by updatePlayerPosition instead.
        player.repeatMode = Player.REPEAT_MODE_ALL
        // Exact seeking lands on the computed source position rather than a nearby sync point.
        player.setSeekParameters(SeekParameters.EXACT)
        player.volume = effect.obtainVolume(0)
        player.seekTo(effect.startOnSourceMs)
        // none playback as default
        player.playWhenReady = false
        // A newly loaded effect may play again.
        isEffectPlayed = false
    }
}
