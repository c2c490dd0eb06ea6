/*
 * Wraps a VideoPlayer from VideoPlayerProvider and exposes its state to the UI: playback position
 * as a StateFlow, and the playing flag and GL viewport as LiveData. prepare must run first; it
 * fetches a player sized for a 9:16 trimmer render and, only if that player reports prepared,
 * attaches the surface, ranges, callback and full volume. Player callbacks feed the observable
 * streams: position goes through a main-looper Handler, while finishing and viewport changes use
 * postValue. Some commands need only a non-null player, others go through doWhenPlayerPrepared,
 * and after releasePlayer nulls the reference every player call is skipped.
 */
package com.fenriro.sdk.veui.ui.editing

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.music.MusicEffect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

private const val TAG = "VideoEditorV2"

class VideoPlayerStateHelper(
    private val videoPlayerProvider: VideoPlayerProvider,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver
) {
    private val _playerPositionData = MutableStateFlow(0L)
    val playerPositionFlow: StateFlow<Long> = _playerPositionData

    /**
     * Position updates arrive as messages whose arg1 holds the milliseconds, so the flow is
     * written on the main thread; returning true marks the message handled.
     */
    private val videoPositionHandler = Handler(Looper.getMainLooper()) { message ->
        _playerPositionData.value = message.arg1.toLong()
        true
    }

    private val _playingData = MutableLiveData(false)
    val playingData: LiveData<Boolean> = _playingData

    private val _screenViewportData = MutableLiveData<GlViewport>()
    val screenViewportData: LiveData<GlViewport> = _screenViewportData

    var videoRanges: List<VideoRecordRange> = emptyList()
        private set
    private var videoPlayer: VideoPlayer? = null

    private val playerCallback = object : VideoPlayer.Callback {
        override fun onPlayStateChanged(state: PlayerState) {
            super.onPlayStateChanged(state)
            // Only FINISHED clears the playing flag; other states leave it as playVideo last set
            // it, and postValue can be called from any thread.
            if (state == PlayerState.FINISHED) {
                SdkLogger.debug(TAG, "Video playback finished")
                _playingData.postValue(false)
            }
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            SdkLogger.warning(TAG, "Playback error: $error")
        }

        override fun onViewportChanged(viewport: GlViewport) {
            _screenViewportData.postValue(viewport)
        }

        override fun onVideoPositionChanged(positionMs: Int) {
            videoPositionHandler.apply {
                // Dropping pending messages first keeps only the newest position, so a burst of
                // updates collapses to a single flow write of the latest value.
                removeCallbacksAndMessages(null)
                sendMessage(obtainMessage(0, positionMs, 0))
            }
        }

        override fun onRangeDurationsMsUpdated(durations: List<LongRange>) {
            super.onRangeDurationsMsUpdated(durations)
        }

        override fun onScreenshotTaken(bitmap: Bitmap) {
            super.onScreenshotTaken(bitmap)
        }
    }

    /**
     * Takes the optimal trimmer video size and resolves it against the 9:16 editor aspect ratio to
     * get the render size passed to the provider.
     */
    private fun provideRenderSize(): Size =
        mediaSizeResolver.resolveSize(
            mediaResolutionProvider.provideOptimalTrimmerVideoSize(),
            EditorAspectSettings._9_16.aspectRatio
        )

    /**
     * Runs block only when a player exists and reports isPrepared; otherwise it logs and drops the
     * call, and nothing is queued for later.
     */
    private fun doWhenPlayerPrepared(block: (VideoPlayer) -> Unit) {
        when (val player = videoPlayer) {
            null -> {
                SdkLogger.warning(TAG, "Cannot interact with player: not prepared!")
                return
            }

            else -> {
                if (!player.isPrepared()) {
                    SdkLogger.warning(TAG, "Cannot interact with player: not prepared!")
                    return
                }

                block.invoke(player)
            }
        }
    }

    fun clearSurface(holder: SurfaceHolder) {
        SdkLogger.debug(TAG, "Clear surface")
        videoPlayer?.clearSurfaceHolder(holder)
    }

    fun playVideo(play: Boolean, repeatMode: Boolean = false) {
        SdkLogger.debug(TAG, "VideoPlayer play = $play, repeat = $repeatMode")
        if (play) {
            videoPlayer?.play(repeatMode)
        } else {
            videoPlayer?.pause()
        }
        // The flag is posted even when videoPlayer is null, so it mirrors the requested state
        // rather than a confirmed player state.
        _playingData.postValue(play)
    }

    fun prepare(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        SdkLogger.debug(TAG, "Prepare state helper")
        videoPlayer = videoPlayerProvider.getInstance(provideRenderSize()).apply {
            if (isPrepared()) {
                setSurfaceHolder(surfaceHolder)
                // The initial ranges are applied with total position 0, starting playback at the
                // beginning.
                setVideoRanges(videoRanges, 0)
                setCallback(playerCallback)
                setVolume(1.0f)
            } else {
                SdkLogger.warning(TAG, "Cannot prepare state: Player is not prepared")
            }
        }
        // The ranges are kept even when the player was not prepared, unlike setVideoRanges, which
        // stores them only inside the prepared check.
        this.videoRanges = videoRanges
    }

    fun releasePlayer() {
        SdkLogger.debug(TAG, "Release player")
        // Returns the instance to the provider before nulling the field, so later commands find no
        // player.
        videoPlayer?.let { videoPlayerProvider.releaseInstance(it) }
        videoPlayer = null
    }

    fun seekToPosition(positionMs: Int) {
        SdkLogger.debug(TAG, "seekToPosition positionMs = $positionMs")
        videoPlayer?.seekTo(positionMs, true)
    }

    fun setMusicEffects(musicEffects: List<MusicEffect>) {
        SdkLogger.debug(TAG, "setMusicEffects, count = ${musicEffects.size}")
        videoPlayer?.setMusicEffects(musicEffects)
    }

    fun setSurface(surfaceHolder: SurfaceHolder) = doWhenPlayerPrepared {
        it.setSurfaceHolder(surfaceHolder)
    }

    fun setTimelinePosition(positionMs: Long, pauseVideo: Boolean) {
        SdkLogger.debug(TAG, "setTimelinePosition, pauseVideo = $pauseVideo, positionMs = $positionMs")
        // The Long position is narrowed to Int for the player, and the seek is issued before any
        // pause.
        seekToPosition(positionMs.toInt())
        if (pauseVideo) {
            playVideo(false)
        }
    }

    fun setVideoRanges(newRanges: List<VideoRecordRange>, totalPositionMs: Int = -1) {
        SdkLogger.debug(TAG, "setVideoRanges, count = ${newRanges.size}, totalPosition = $totalPositionMs")
        doWhenPlayerPrepared {
            // videoRanges changes only when the player is prepared, so a dropped call leaves the
            // old list in place.
            videoRanges = newRanges
            it.setVideoRanges(newRanges, totalPositionMs)
        }
    }

    fun setVideoVolume(value: Float) {
        SdkLogger.debug(TAG, "setVideoVolume = $value")
        doWhenPlayerPrepared { it.setVolume(value) }
    }

    fun togglePlay(repeatMode: Boolean = false) {
        // A null or false flag counts as not playing, so the first toggle after creation starts
        // playback.
        playVideo(play = _playingData.value != true, repeatMode = repeatMode)
    }

    fun updateMusicEffect(musicEffect: MusicEffect) {
        SdkLogger.debug(TAG, "updateMusicEffect, musicEffect = $musicEffect")
        videoPlayer?.updateMusicEffect(musicEffect)
    }
}
