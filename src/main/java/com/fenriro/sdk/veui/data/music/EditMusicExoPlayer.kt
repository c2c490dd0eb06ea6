/*
 * Plays one music track in ExoPlayer for the music editor, limited to a playback range, with its
 * volume shaped by a fade. setSource builds a new player, takes maxVolume from the effect and
 * resets trackDuration and playbackRange to the whole track. setRange, setVolume and applyFade
 * only update the shared fields. requestCurrentPositionUpdates starts a polling loop that reads
 * those fields on the main thread each tick. Player calls made before setSource do nothing because
 * player is null.
 */
package com.fenriro.sdk.veui.data.music

import android.content.Context
import android.util.Range
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.CalculationsUtils
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.effects.music.obtainVolume
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.ui.music.EditMusicPlayer
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.math.roundToLong

internal class EditMusicExoPlayer(
    val context: Context,
    private val audioDurationExtractor: DurationExtractor
) : EditMusicPlayer {
    internal var player: ExoPlayer? = null
    private var repeatJob: Job? = null

    /**
     * Stays 0 until setSource, and while it is 0, seekTo and setRange map every input to 0.
     */
    private var trackDuration: Long = 0
    private var maxVolume: Float = 0f
    /**
     * In milliseconds, and first is the position the poll loop seeks back to.
     */
    private var playbackRange: LongRange = 0L..0L
    private var fadeEffect: FadeEffect = FadeEffect.EMPTY

    override fun pause() {
        player?.playWhenReady = false
    }

    override fun isPlaying(): Boolean = player?.isPlaying == true

    override fun start() {
        player?.playWhenReady = true
    }

    override fun requestCurrentPositionUpdates(frequency: Long, tick: (currentPosition: Long) -> Unit) {
        repeatJob?.cancel()
        // Each call makes a new scope; the loop waits on IO while the player is read and changed
        // in child coroutines on Main.
        val scope = CoroutineScope(Dispatchers.IO)
        // An earlier job is cancelled above, so only one job polls and removeCurrentPositionUpdates
        // stops it.
        repeatJob = scope.launch {
            while (repeatJob?.isCancelled == false && isActive) {
                player?.let { thisPlayer ->
                    // Keeps playback inside playbackRange and applies the fade to the volume
                    launch(Dispatchers.Main) {
                        val position =
                            if (thisPlayer.currentPosition < playbackRange.last && thisPlayer.currentPosition >= playbackRange.first - SEEK_ACCURACY) {
                                thisPlayer.currentPosition
                            } else {
                                player?.seekTo(playbackRange.first)
                                playbackRange.first
                            }
                        // Volume is recomputed from the position on every tick, so the fade
                        // follows playback within the range.
                        player?.volume = obtainVolume(
                            range = playbackRange,
                            maxVolume = maxVolume,
                            fadeEffect = fadeEffect,
                            progressToDurationMs = position.toInt()
                        )
                        tick(position)
                    }
                    delay(frequency)
                }
            }
        }
    }

    override fun removeCurrentPositionUpdates() {
        repeatJob?.cancel()
    }

    override fun seekTo(progressPos: Int) {
        // progressPos is a percentage of the track. For example, 50 on a 180000 ms track seeks to
        // 90000 ms.
        player?.seekTo((progressPos * trackDuration) / 100)
    }

    override fun release() {
        // Stops playback and clears media before releasing, then drops the reference so later
        // calls do nothing.
        player?.let { currentPlayer ->
            currentPlayer.stop()
            currentPlayer.clearMediaItems()
            currentPlayer.release()
        }
        player = null
    }

    override fun setRange(range: Range<Float>) {
        // Both bounds are scaled against trackDuration and rounded to whole milliseconds, and the
        // result replaces the previous range entirely.
        val min = CalculationsUtils.correlatePosition(range.lower, trackDuration).roundToLong()
        val max = CalculationsUtils.correlatePosition(range.upper, trackDuration).roundToLong()
        playbackRange = min..max
    }

    override fun setVolume(volume: Float) {
        maxVolume = volume
    }

    override fun applyFade(fadeEffect: FadeEffect) {
        this.fadeEffect = fadeEffect
    }

    override fun setSource(context: Context, musicEffect: EditorMusicEffect) {
        val dataSourceFactory = DefaultDataSource.Factory(context)
        val extractorsFactory = DefaultExtractorsFactory().apply {
            // Enables approximate seeking in constant-bitrate files that carry no seek index.
            setConstantBitrateSeekingEnabled(true)
        }
        val mediaSource: MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(musicEffect.playUri))
        // Releases the previous player before it is replaced.
        player?.release()
        player = ExoPlayer.Builder(context).build().apply {
            setMediaSource(mediaSource)
            prepare()
        }.also {
            maxVolume = musicEffect.volume
        }
        // Prefers the duration carried by the effect and otherwise extracts it from playUri. On
        // IllegalArgumentException or IOException it logs and falls back to 0, which makes the
        // range 0..0.
        trackDuration = if (musicEffect.sourceDurationMs > 0) {
            musicEffect.sourceDurationMs
        } else {
            try {
                audioDurationExtractor.extractDurationMilliSec(context, musicEffect.playUri)
            } catch (e: IllegalArgumentException) {
                SdkLogger.warning(TAG, "setSource: cannot extract duration", throwable = e)
                0L
            } catch (e: IOException) {
                SdkLogger.warning(TAG, "setSource: cannot extract duration", throwable = e)
                0L
            }
        }.also {
            // Resets the range to the whole track, discarding any range set before this call.
            playbackRange = 0L..it
        }
    }

    companion object {
        private const val TAG = "EditMusicExoPlayer"
        private const val SEEK_ACCURACY = 100L
    }
}
