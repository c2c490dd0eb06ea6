/*
 * Plays a list of clipped video ranges through one ExoPlayer that renders into a SurfaceTexture
 * bound to an external GL texture, and passes each frame, with decode parameters cached per media,
 * to a PlayerVideoFrameListener. init must run first to create the texture, surface and player;
 * putVideoRanges then loads the ranges as one concatenated source and attaches the frame callback
 * on the calling thread's looper. Two MusicEffectChoreographer instances, one for music effects
 * and one for per-range extra audio, are started, stopped, seeked and restarted alongside the
 * video, using a position summed across ranges. Speed effects are re-evaluated on every frame, and
 * the inner Player.Listener turns ExoPlayer states and errors into PlayerWrapper.Listener
 * callbacks.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Size
import android.view.Surface

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.PlayerWrapper
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.media.DecodeParams

import java.io.IOException

import kotlin.math.abs
import kotlin.math.min

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.Player

/**
 * Intended for video
 */
internal class VideoExoPlayerWrapper(
    private val context: Context,
    private val durationHelper: DurationHelper,
) : PlayerWrapper {

    companion object {
        const val TAG = "ExoPlayerImpl"
    }

    /**
     * Null before init and after release; calls that reach the player through it do nothing while
     * it is null.
     */
    private var videoPlayer: ExoPlayer? = null
    private var listener: PlayerWrapper.Listener? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var videoSurface: Surface? = null
    private var playerFrameListener: PlayerVideoFrameListener? = null
    /**
     * GL external texture name that the SurfaceTexture writes into and every Rgb frame carries; 0
     * until init creates it, and deleted again by init and release.
     */
    private var tex: Int = 0
    /**
     * Kept, already clamped, so a player built later by buildExoPlayer starts with the last
     * requested volume.
     */
    private var videoVolume = 0f
    /**
     * Playback requested through play, pause and release, as opposed to isExoPlaying, which is
     * what the player reports; used as playWhenReady when a player is built or ranges are
     * reloaded, and to decide whether the audio players start.
     */
    private var isVideoPlaying = false
    /**
     * Kept in the same order as the player's media items, so currentMediaItemIndex indexes this
     * list directly.
     */
    private val videoRanges = mutableListOf<VideoRecordRange>()
    private val musicEffects = mutableListOf<MusicEffect>()
    private var musicPlayer: MusicEffectChoreographer? = null
    private var additionalAudioSourcesPlayer: MusicEffectChoreographer? = null
    /**
     * Set from the player's media item index in updatePlayerPosition, or 0 when no player exists.
     */
    private var currentWindow = -1
    /**
     * Buffer size of the SurfaceTexture and draw size written into every DecodeParams.
     */
    private var drawSize: Size = Size(720, 1280)

    /**
     * Follows the player's isPlaying, so it can be read from any thread.
     */
    @Volatile
    private var isExoPlaying = false

    /**
     * Allows one prepare after an error; set again when the player becomes ready or gets new ranges.
     */
    private var canRetryPrepare = true

    /**
     * Keyed by mediaId, so a media's format is read with MediaExtractor once and later calls only
     * refresh the entry's draw size, draw params and rotation in place.
     */
    private val decodeParamsMap = mutableMapOf<ParcelUuid, DecodeParams>()

    /**
     * A non-null audio listener is rejected before any state changes. Earlier player, texture and
     * surfaces are released first, so init may be called again; the texture must exist before the
     * SurfaceTexture that wraps it, and videoSurface before buildExoPlayer, which attaches it. The
     * frame callback is not attached here but in putVideoRanges.
     */
    override fun init(
        videoListener: PlayerVideoFrameListener,
        audioListener: PlayerAudioFrameListener?,
    ) {
        SdkLogger.debug(TAG, "init")
        if (audioListener != null) throw IllegalArgumentException("Audio listener is not supported")
        playerFrameListener = videoListener
        videoPlayer?.release()
        surfaceTexture?.release()
        videoSurface?.release()
        BnBGLUtils.deleteTextures(tex)
        tex = BnBGLUtils.createExternalTextureObject()
        surfaceTexture = SurfaceTexture(tex).apply {
            setDefaultBufferSize(drawSize.width, drawSize.height)
        }
        videoSurface = Surface(surfaceTexture)
        videoPlayer = buildExoPlayer()
    }

    /**
     * Runs on the looper captured in putVideoRanges. updateTexImage latches the newest frame into
     * tex before the frame is built; if decode params fail (no current range, or no readable
     * format), the listener gets null instead. Speed is applied here so speed effects follow the
     * position frame by frame.
     */
    private val onSurfaceFrameAvailable = SurfaceTexture.OnFrameAvailableListener { surface ->
        surface.updateTexImage()
        val frame = try {
            PlayerVideoFrameListener.Frame.Rgb(tex, getDecodeParams())
        } catch (e: RuntimeException) {
            SdkLogger.error(TAG, "Cannot create frame!", e)
            null
        }
        applySpeed()
        playerFrameListener?.onVideoFrameReceived(frame)
    }

    /**
     * requireNotNull throws when no range matches the current item, and getValue throws
     * NoSuchElementException when no format could be read for the media; the frame callback
     * catches both as RuntimeException.
     */
    private fun getDecodeParams(): DecodeParams {
        val currentVideoRecordRange = requireNotNull(getCurrentVideoRecordRange())
        calculateDecodeParams()
        return decodeParamsMap.getValue(currentVideoRecordRange.mediaId)
    }

    /**
     * Null when there is no player or the item index falls outside the ranges, as before any
     * ranges are put.
     */
    override fun getCurrentVideoRecordRange(): VideoRecordRange? = videoPlayer?.run { videoRanges.getOrNull(currentMediaItemIndex) }

    /**
     * Example: 1.5 becomes 1.0 and -0.2 becomes 0.0; the value is stored even without a player.
     */
    override fun setVideoVolume(volumeVideo: Float) {
        val normalizedVolume = volumeVideo.coerceIn(0f, 1f)
        videoPlayer?.setVolume(normalizedVolume)
        videoVolume = normalizedVolume
    }

    /**
     * The effects are copied into this object's own list. The music choreographer is created on
     * the first call and reused afterwards; it is prepared even with an empty list, and started at
     * the summed position only when there are effects and playback is requested.
     */
    override fun setMusicEffects(effects: List<MusicEffect>) {
        musicEffects.clear()
        musicEffects.addAll(effects)
        musicPlayer?.prepare(musicEffects) ?: MusicEffectChoreographer(context, "Music").also {
            it.prepare(musicEffects)
            musicPlayer = it
        }
        if (musicEffects.isNotEmpty() && isVideoPlaying) {
            musicPlayer?.start(getCurrentPlayerPosition())
        }
    }

    override fun updateMusicEffect(effect: MusicEffect) {
        musicPlayer?.updateAudioPlayerEffect(effect)
    }

    /**
     * Only the current range's cached params are refreshed here; other media pick up the new size
     * when they become current, since each frame recalculates.
     */
    override fun setDrawSize(size: Size) {
        drawSize = size
        surfaceTexture?.setDefaultBufferSize(drawSize.width, drawSize.height)
        calculateDecodeParams()
    }

    /**
     * Forwards the position to both audio players and records the current item index.
     */
    override fun updatePlayerPosition(positionMs: Int) {
        musicPlayer?.updatePlayerPosition(positionMs)
        additionalAudioSourcesPlayer?.updatePlayerPosition(positionMs)
        currentWindow = videoPlayer?.currentMediaItemIndex ?: 0
    }

    /**
     * The window is the player's item index and the time is its position capped at that range's
     * playToMs; example: position 5200 with playToMs 5000 gives 5000, and with no matching range
     * the cap is 0.
     */
    override fun getCurrentTimeBundle(): TimeBundle? {
        return videoPlayer?.run {
            val videoRange = videoRanges.getOrNull(currentMediaItemIndex)
            TimeBundle(
                currentMediaItemIndex,
                min(currentPosition, videoRange?.playToMs ?: 0L).toInt()
            )
        }
    }

    /**
     * False when there is no player; otherwise the window and time are turned into one absolute
     * position by durationHelper and compared with its total duration.
     */
    override fun isEnded(): Boolean {
        val absolutePositionMs = getCurrentTimeBundle()?.let {
            durationHelper.calculateAbsolutePositionMs(it.window, it.time)
        } ?: return false

        return absolutePositionMs >= durationHelper.getTotalDuration()
    }

    /**
     * Reads the volatile copy kept by onIsPlayingChanged, so it reflects the player's reported
     * state rather than the request.
     */
    override fun isPlaying(): Boolean {
        return isExoPlaying
    }

    /**
     * The request is cleared first; IDLE is reported at once, and only when a player exists.
     */
    override fun pause() {
        isVideoPlaying = false
        SdkLogger.debug(TAG, "pause playing = ${isPlaying()}")
        musicPlayer?.stop()
        additionalAudioSourcesPlayer?.stop()
        videoPlayer?.run {
            playWhenReady = false
            listener?.onStateChanged(PlayerState.IDLE)
        }
    }

    /**
     * REPEAT_MODE_ALL loops the whole list, OFF stops at the end. Both audio players start at the
     * summed position immediately, even if the video is still buffering; PLAYING is reported later
     * by the listener.
     */
    override fun play(isRepeat: Boolean) {
        SdkLogger.debug(TAG, "play repeat = $isRepeat")
        isVideoPlaying = true
        videoPlayer?.run {
            repeatMode = if (isRepeat) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
            playWhenReady = true
            musicPlayer?.start(getCurrentPlayerPosition())
            additionalAudioSourcesPlayer?.start(getCurrentPlayerPosition())
        }
    }

    /**
     * Without a player nothing changes and an empty list is returned. Speed is reset to 1 so an
     * old speed effect does not carry over until the next frame re-evaluates. The frame callback
     * is attached with a Handler on the calling thread's looper, so calling from a thread without
     * a Looper throws.
     */
    override fun putVideoRanges(
        newVideoRanges: List<VideoRecordRange>,
        seekPosition: TimeBundle?
    ): List<LongRange> {
        SdkLogger.debug(TAG, "putVideoRanges, count = ${newVideoRanges.size}, seekPosition = $seekPosition, isVideoPlaying = $isVideoPlaying")
        val player = videoPlayer ?: run {
            SdkLogger.debug(TAG, "Player is not prepared!")
            return emptyList()
        }
        playerSpeed = 1f
        player.setPlaybackParameters(PlaybackParameters(playerSpeed))

        durationHelper.setVideoRanges(newVideoRanges)
        surfaceTexture?.setOnFrameAvailableListener(
            onSurfaceFrameAvailable,
            Handler(requireNotNull(Looper.myLooper()))
        )

        videoRanges.clear()
        videoRanges.addAll(newVideoRanges)

        // Computed after videoRanges is replaced, so it adds the new ranges before the current
        // index to the current position. Example: at 12000 ms with new ranges totalling 10000 ms
        // the position is reset to the default; at 4000 ms it is kept.
        val currentPlayerPosition = getCurrentPlayerPosition()
        val newVideoRangesDuration = newVideoRanges.calculateDuration()
        val shouldResetPosition = currentPlayerPosition >= newVideoRangesDuration
        canRetryPrepare = true

        player.apply {
            setMediaSource(prepareMediaSource(newVideoRanges), shouldResetPosition)
            // A player left idle by a failed retry needs a prepare to load the new ranges.
            prepare()
            // Restores the requested playback rather than the player's previous flag.
            playWhenReady = isVideoPlaying
        }
        // Extra audio is rebuilt from the new ranges; music restarts only if the player is already
        // playing at this point. The seek comes last with fromUser false, so playWhenReady is
        // kept, and it moves the audio players too. The result holds each range's
        // playFromMs..playToMs.
        setupAdditionalAudioSources()
        if (player.isPlaying) {
            musicPlayer?.start(getCurrentPlayerPosition())
        }
        seekPosition?.let { seekTo(it, false) }
        return newVideoRanges.map { LongRange(it.playFromMs, it.playToMs) }
    }

    /**
     * playWhenReady is not touched; the READY that follows the seek is reported as PAUSED or
     * PLAYING according to it.
     */
    override fun rewind() {
        SdkLogger.debug(TAG, "rewind")
        videoPlayer?.seekTo(0, 0L)
        musicPlayer?.restart()
        additionalAudioSourcesPlayer?.restart()
    }

    /**
     * The window is the item index and the time is milliseconds within it; the audio players take
     * the same point as one absolute position from durationHelper. A user seek sets only
     * playWhenReady to false.
     */
    override fun seekTo(timeBundle: TimeBundle, fromUser: Boolean) {
        videoPlayer?.seekTo(timeBundle.window, timeBundle.time.toLong())
        if (fromUser) {
            videoPlayer?.playWhenReady = false
        }
        additionalAudioSourcesPlayer?.seekTo(durationHelper.calculateAbsolutePositionMs(timeBundle).toLong())
        musicPlayer?.seekTo(durationHelper.calculateAbsolutePositionMs(timeBundle).toLong())
    }

    /**
     * Playback state is cleared and the music player is given an empty effect list before its
     * reference is dropped; onReleased is called synchronously once all fields are null.
     */
    override fun release(onReleased: () -> Unit) {
        SdkLogger.debug(TAG, "Release")
        isVideoPlaying = false
        videoPlayer?.run { release() }
        isExoPlaying = false
        setMusicEffects(emptyList())
        musicPlayer = null
        additionalAudioSourcesPlayer?.release()
        additionalAudioSourcesPlayer = null
        videoPlayer = null
        BnBGLUtils.deleteTextures(tex)
        surfaceTexture?.run { release() }
        surfaceTexture = null
        videoSurface?.run { release() }
        videoSurface = null
        onReleased.invoke()
    }

    override fun setListener(listener: PlayerWrapper.Listener) {
        this.listener = listener
    }

    /**
     * Stored as given and iterated again on every applySpeed call.
     */
    private var speedEffects: Iterable<SpeedTimedEffect> = emptyList()
    /**
     * Last speed sent to the player; compared against so setPlaybackParameters is not called again
     * for the same value.
     */
    private var playerSpeed: Float = 1f
    private var isSpeedEffectsEnabled: Boolean = true

    /**
     * Clear value means - the video should be played as is. \
     * Empty collection equivalent to resetting the effect.
     */
    override fun setSpeed(speedEffects: Iterable<SpeedTimedEffect>) {
        this.speedEffects = speedEffects
        applySpeed()
    }

    /**
     * Disabling forces speed 1 at once; enabling re-evaluates the effects at the current position.
     */
    override fun setSpeedEnabled(enabled: Boolean) {
        SdkLogger.debug(TAG, "setSpeedEnabled = $enabled")
        isSpeedEffectsEnabled = enabled
        applySpeed()
    }

    /**
     * When disabled, speed returns to 1 only if it differs. Otherwise nothing happens without a
     * player; among the effects that include the current time bundle the last one wins, and with
     * none the speed is 1. Changes of 0.1 or less are ignored: from 1.0, a new 1.05 is skipped and
     * 2.0 is applied. Extra audio follows the video speed; the music player is not changed.
     */
    private fun applySpeed() {
        if (!isSpeedEffectsEnabled) {
            if (playerSpeed != 1f) {
                playerSpeed = 1f
                videoPlayer?.setPlaybackParameters(PlaybackParameters(playerSpeed))
                additionalAudioSourcesPlayer?.setSpeed(playerSpeed)
            }
            return
        }

        val currentTimeBundle = getCurrentTimeBundle()
        if (currentTimeBundle == null) return

        var newSpeed = 1f
        speedEffects.forEach {
            if (it.isIncludesIn(currentTimeBundle)) {
                newSpeed = it.speedValue
            }
        }

        if (abs(newSpeed - playerSpeed) > 0.1f) {
            playerSpeed = newSpeed
            videoPlayer?.setPlaybackParameters(PlaybackParameters(playerSpeed))
            additionalAudioSourcesPlayer?.setSpeed(playerSpeed)
        }
    }

    /**
     * DefaultLoadControl buffers at least 5000 ms and at most 60000 ms, starts playback after 1000
     * ms and resumes after a rebuffer after 1000 ms; 1000 ms of back buffer is kept without
     * snapping to keyframes, and time thresholds take priority over size. Decoder fallback lets
     * ExoPlayer try another decoder when the first fails to initialise. The player is prepared
     * with no media yet, and the surface, volume, listener and requested playback are applied
     * before ranges arrive.
     */
    private fun buildExoPlayer(): ExoPlayer {
        val mediaSourceFactory = DefaultMediaSourceFactory(context, DefaultExtractorsFactory())

        val renderersFactory = DefaultRenderersFactory(context).apply {
            setEnableDecoderFallback(true)
        }

        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                5000,
                60000,
                1000,
                1000,
            )
            .setBackBuffer(
                1000,
                false
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        return ExoPlayer.Builder(context, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(loadControl)
            .build().apply {
                prepare()
                repeatMode = Player.REPEAT_MODE_ALL
                setVideoSurface(videoSurface)
                setVolume(videoVolume)
                addListener(playerListener)
                playWhenReady = isVideoPlaying

                seekTo(0L)
            }
    }

    /**
     * Most overrides only log; state is handled in onIsPlayingChanged, onPlaybackStateChanged,
     * onPlayerError and onPositionDiscontinuity.
     */
    private val playerListener = object : Player.Listener {

        override fun onIsLoadingChanged(isLoading: Boolean) {
            super.onIsLoadingChanged(isLoading)
            SdkLogger.debug(TAG, "onIsLoadingChanged = $isLoading")
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            SdkLogger.debug(TAG, "onIsPlayingChanged = $isPlaying")
            isExoPlaying = isPlaying
            // play() on a player already ready changes no playback state: its start is reported here
            if (isPlaying) listener?.onStateChanged(PlayerState.PLAYING)
        }

        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            super.onMediaMetadataChanged(mediaMetadata)
            SdkLogger.debug(TAG, "onMediaMetadataChanged = $mediaMetadata")
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            super.onPlaybackParametersChanged(playbackParameters)
        }

        // READY re-arms one error retry; ENDED stops both audio players, since the video has
        // stopped at the end of the list.
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> canRetryPrepare = true
                Player.STATE_ENDED -> {
                    musicPlayer?.stop()
                    additionalAudioSourcesPlayer?.stop()
                }
            }
            // Ready after a seek while paused (a rewind) stays paused
            when (playbackState) {
                // Example: STATE_READY with playWhenReady false is reported as PAUSED; IDLE
                // reports nothing.
                Player.STATE_BUFFERING -> PlayerState.LOADING
                Player.STATE_READY -> if (videoPlayer?.playWhenReady == true) PlayerState.PLAYING else PlayerState.PAUSED
                Player.STATE_ENDED -> PlayerState.FINISHED
                Player.STATE_IDLE -> null
                else -> PlayerState.LOADING
            }?.let { listener?.onStateChanged(it) }
        }

        override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
            super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
            SdkLogger.debug(
                TAG,
                "onPlaybackSuppressionReasonChanged = $playbackSuppressionReason"
            )
        }

        // Example: a first error prepares again and clears the flag; a second error before READY
        // is reported only, and the player stays idle until READY or putVideoRanges sets the flag
        // again.
        override fun onPlayerError(error: PlaybackException) {
            // The error is reported and then the player is prepared again, unless the last
            // prepare after an error has not yet reached the ready state.
            listener?.onError(error.mapToPlaybackError())
            if (canRetryPrepare) {
                canRetryPrepare = false
                videoPlayer?.prepare()
            }
        }

        override fun onPlayerErrorChanged(error: PlaybackException?) {
            super.onPlayerErrorChanged(error)
        }

        override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
            super.onPlaylistMetadataChanged(mediaMetadata)
            SdkLogger.debug(TAG, "onPlaylistMetadataChanged = $mediaMetadata")
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            // Window 0 after an automatic transition: playback looped to the start
            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && newPosition.mediaItemIndex == 0) {
                // Both audio players go back to their start to match the video's jump to the first
                // item.
                musicPlayer?.restart()
                additionalAudioSourcesPlayer?.restart()
            }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            super.onRepeatModeChanged(repeatMode)
            SdkLogger.debug(TAG, "onRepeatModeChanged = $repeatMode")
        }

        @Suppress("DEPRECATION")
        override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
            super.onSeekBackIncrementChanged(seekBackIncrementMs)
            SdkLogger.debug(TAG, "onSeekBackIncrementChanged = $seekBackIncrementMs")
        }

        override fun onSurfaceSizeChanged(width: Int, height: Int) {
            super.onSurfaceSizeChanged(width, height)
            SdkLogger.debug(TAG, "onSurfaceSizeChanged = $width x $height")
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            super.onTimelineChanged(timeline, reason)
        }

        override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
            super.onTrackSelectionParametersChanged(parameters)
            SdkLogger.debug(TAG, "onTrackSelectionParametersChanged")
        }

        override fun onVolumeChanged(volume: Float) {
            super.onVolumeChanged(volume)
            SdkLogger.debug(TAG, "onVolumeChanged = $volume")
        }
    }

    /**
     * Example: ranges before the current one totalling 3000 ms and a current position of 1500 ms
     * give 4500; 0 without a player.
     */
    private fun getCurrentPlayerPosition(): Long {
        videoPlayer ?: return 0L
        return videoPlayer?.run {
            val previousWindowsDuration = videoRanges.take(currentMediaItemIndex).calculateDuration()
            previousWindowsDuration + currentPosition
        } ?: 0L
    }

    /**
     * Nothing happens without a current range. A cached entry is updated in place; otherwise a new
     * entry is built from the media's video format and stored, and when no format is found nothing
     * is stored, so the extractor is tried again on the next call.
     */
    private fun calculateDecodeParams() {
        val videoRecordRange = getCurrentVideoRecordRange() ?: return

        decodeParamsMap[videoRecordRange.mediaId]?.also {
            it.drawSize = drawSize
            it.drawParams = videoRecordRange.drawParams
            it.applyExternalRotate(videoRecordRange.rotation.angle)
        } ?: getMediaFormat(videoRecordRange.sourceUri, context)?.run {
            val decodeParams = DecodeParams(this, videoRecordRange.drawParams, drawSize)
            decodeParams.applyExternalRotate(videoRecordRange.rotation.angle)

            decodeParamsMap[videoRecordRange.mediaId] = decodeParams
        }
    }

    /**
     * Returns the first track whose MIME starts with the prefix, skipping tracks without a MIME
     * key; an IOException gives null, and the extractor is released on every path, including the
     * early return.
     */
    private fun getMediaFormat(
        uri: Uri,
        context: Context,
        mediaType: String = "video/",
    ): MediaFormat? {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, null)
            for (index in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(index)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: ""
                if (mime.startsWith(mediaType)) {
                    return format
                }
            }
        } catch (e: IOException) {
            // an unreadable source has no format
        } finally {
            extractor.release()
        }
        return null
    }

    /**
     * Each range becomes a MediaItem clipped from playFromMs to playToMs, added in list order so
     * item index equals range index. The true flag makes the concatenation atomic, so repeat and
     * shuffle treat it as one item.
     */
    private fun prepareMediaSource(videoRanges: List<VideoRecordRange>): MediaSource {
        val mediaSourceFactory = DefaultMediaSourceFactory(context)

        val concatenatingMediaSource = ConcatenatingMediaSource(true)

        videoRanges.forEach { videoRange ->
            val clippingConfiguration = MediaItem.ClippingConfiguration.Builder()
                .setStartPositionMs(videoRange.playFromMs)
                .setEndPositionMs(videoRange.playToMs)
                .build()
            val mediaItem = MediaItem.Builder()
                .setUri(videoRange.sourceUri)
                .setClippingConfiguration(clippingConfiguration)
                .build()
            val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)
            concatenatingMediaSource.addMediaSource(mediaSource)
        }

        return concatenatingMediaSource
    }

    /**
     * Ranges whose extra audio URI equals Uri.EMPTY are skipped, but the offset still comes from
     * the range's index in the full list. The "PIP" choreographer is created on first use,
     * prepared even with an empty list, given the current speed, and started only when playback is
     * requested.
     */
    private fun setupAdditionalAudioSources() {
        val additionalVoices = videoRanges
            .mapIndexedNotNull { i, videoRange ->
                val uri = videoRange.additionalAudioSourceUri
                if (uri != Uri.EMPTY) {
                    ExoPlayerAdditionalAudioSource(
                        videoRange.mediaId,
                        uri,
                        videoRange.playFromMs,
                        videoRange.providePlaybackDurationMs(),
                        durationHelper.calculateDurationTillWindow(i),
                        videoRange.additionalAudioSourceVolume
                    )
                } else null
            }

        additionalAudioSourcesPlayer?.prepare(additionalVoices) ?: MusicEffectChoreographer(context, "PIP").also {
            it.prepare(additionalVoices)
            additionalAudioSourcesPlayer = it
        }
        additionalAudioSourcesPlayer?.setSpeed(playerSpeed)
        if (additionalAudioSourcesPlayer != null && isVideoPlaying) {
            additionalAudioSourcesPlayer?.start(getCurrentPlayerPosition())
        }
    }

    /**
     * Log labels for Player discontinuity reason codes; codes not listed give "* unknown *".
     */
    private fun readableDiscontinuityReason(reason: Int): String {
        return when (reason) {
            0 -> "* auto transition *"
            1 -> "* seek *"
            2 -> "* seek adjustment *"
            3 -> "* skip *"
            4 -> "* remove *"
            5 -> "* internal *"
            6 -> "* silence skip *"
            else -> "* unknown *"
        }
    }

    /**
     * Log labels for timeline change reasons; other codes give "unknown" without asterisks.
     */
    private fun readableTimelineChangedReason(reason: Int): String {
        return when (reason) {
            0 -> "* playlist changed *"
            1 -> "* source update *"
            else -> "unknown"
        }
    }

    /**
     * Log labels for play-when-ready change reasons; other codes give "* unknown *".
     */
    private fun readablePlayWhenReadyReason(reason: Int): String {
        return when (reason) {
            1 -> "* user request *"
            2 -> "* audio focus lost *"
            3 -> "* audio becoming noisy *"
            4 -> "* remote *"
            5 -> "* end of media item *"
            6 -> "* suppressed too long *"
            else -> "* unknown *"
        }
    }

    /**
     * Log labels for playback states; other values give "* unknown *".
     */
    private fun readableStateReasonMessage(state: Int): String {
        return when (state) {
            2 -> "* buffering *"
            3 -> "* ready *"
            4 -> "* ended *"
            1 -> "* idle *"
            else -> "* unknown *"
        }
    }
}
