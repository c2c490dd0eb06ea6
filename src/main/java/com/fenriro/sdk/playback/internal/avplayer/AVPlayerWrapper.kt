/*
 * Plays a sequence of video ranges with their audio and music by tying a video player and a music
 * player to one shared audio-to-video sync object and one range duration helper. Putting ranges
 * fills the helper, resets the sync and rebuilds the video audio sources laid end to end on the
 * timeline, which are joined with the music effects and handed to the music player. One playing
 * flag decides what both players are told on play, pause, seeks and range changes. Speed effects
 * go to the music player and the sync when set, while video speed is recomputed on each frame.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.util.Size

import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.PlayerWrapper
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerMusic
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerAudioToVideoSync
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerSync
import com.fenriro.sdk.playback.internal.avplayer.video.AVPlayerVideo
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.MediaPositionExtractor

import java.util.UUID

import kotlin.properties.Delegates

internal class AVPlayerWrapper(
    private val context: Context,
    private val videoDecoderFactory: VideoDecoderFactory,
    private val audioOutputProvider: AVPlayerAudioOutputProvider
) : PlayerWrapper {

    /**
     * Stores each sync state for isEnded and forwards it to the outside listener; a restart seeks
     * back to window 0 at time 0.
     */
    private val syncListener = object : AVPlayerSync.Listener {

        override fun onPlayerStateChanged(state: PlayerState) {
            currentPlayerState = state
            listener?.onStateChanged(state)
        }

        override fun onPositionChanged(window: Int, positionInWindowMs: Int) {
            super.onPositionChanged(window, positionInWindowMs)
        }

        override fun onRestarted() {
            SdkLogger.debug("AVPlayerWrapper", "Restart -> rewind")
            rewind()
        }
    }

    /**
     * Shared with the sync, so the sync and the audio-source builder read the same per-range
     * positions once putVideoRanges has set them.
     */
    private val durationHelper = RangeDurationHelper(context)
    private val sync = AVPlayerAudioToVideoSync(syncListener, durationHelper)
    /**
     * Assigned only in init; setDrawSize checks isInitialized, but the other methods that touch it
     * throw before init.
     */
    private lateinit var videoPlayer: AVPlayerVideo

    private var musicPlayer by Delegates.notNull<AVPlayerMusic>()
    private var listener: PlayerWrapper.Listener? = null
    private var frameListener: PlayerVideoFrameListener? = null
    private var audioListener: PlayerAudioFrameListener? = null
    private var currentPlayerState = PlayerState.IDLE

    /**
     * The intended play state; both players are set from it, so it stays true while a seek has
     * them stopped.
     */
    private var isMediaPlaying = false
    private var videoRanges = listOf<VideoRecordRange>()
    private var videoAudios = listOf<AVPlayerMusic.AudioSource>()
    private var musicEffects = listOf<AVPlayerMusic.AudioSource>()
    private var videoVolume = 1f
    private var isSpeedEffectsEnabled = true
    private var speedEffects: Iterable<SpeedTimedEffect> = emptyList()
    /**
     * Kept before init so the video player is created with the latest size.
     */
    private var drawSize: Size = Size(720, 1280)

    private val videoPlayerListener = object : AVPlayerVideo.Listener {
        override fun onError(error: PlaybackError) {
            listener?.onError(error)
        }
    }

    /**
     * Each received frame first recomputes the video speed for the current position, then goes to
     * the caller's listener unchanged.
     */
    private val internalFrameListener = object : PlayerVideoFrameListener {
        override fun onBeginVideoFrameReceive() {
            frameListener?.onBeginVideoFrameReceive()
        }

        override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame?) {
            updateVideoSpeed()
            frameListener?.onVideoFrameReceived(frame)
        }
    }

    /**
     * Returns null if anything throws, such as the extractor failing to open the file; the caller
     * then drops the source.
     */
    private fun createVideoAudioSource(
        sourceUri: Uri,
        mediaId: ParcelUuid,
        videoStartPositionUs: Long,
        videoEndPositionUs: Long,
        videoAudioPositionMs: Long,
        volume: Float
    ): AVPlayerMusic.AudioSource? = runCatching {
        val extractor = MediaPositionExtractor(context, sourceUri, false)
        // The start moves forward to the extractor's start position if that is later: a range
        // starting at 0 us with a start position of 20000 us gives 20000 us, so 20 ms on the
        // source.
        val mediaStartUs = videoStartPositionUs.coerceAtLeast(extractor.extractStartPositionMicroSec(Long.MIN_VALUE))
        // Runs from the clamped start to the range end, capped at the extractor's end position.
        val mediaDurationUs =
            (videoEndPositionUs - mediaStartUs).coerceAtMost(extractor.extractEndPositionMicroSec(Long.MAX_VALUE))
        extractor.close()

        val startPositionMs = CoreTimeUtils.micro2milli(mediaStartUs)
        val durationMs = CoreTimeUtils.micro2milli(mediaDurationUs)
        // Shifted by as much as the start moved, so in the example above a source placed at 1000
        // ms starts at 1020 ms.
        val positionMs =
            videoAudioPositionMs + CoreTimeUtils.micro2milli(mediaStartUs - videoStartPositionUs)
        AVPlayerMusic.AudioSource(
            uuid = mediaId,
            playUri = sourceUri,
            startOnSourceMs = startPositionMs,
            effectDurationMs = durationMs,
            startOnTimelineMs = positionMs,
            volume = volume,
            fadeEffect = FadeEffect.EMPTY,
            isSpeedAffected = true
        )
    }.getOrNull()

    /**
     * Millisecond versions of the helper's microsecond positions, returned by putVideoRanges
     * whether or not the ranges changed.
     */
    private fun getResultRangeDurations(): List<LongRange> {
        return durationHelper.videoPositions.map { range ->
            val startRangeMs: Long = CoreTimeUtils.micro2milli(range.startUs)
            val endRangeMs: Long = CoreTimeUtils.micro2milli(range.endUs)
            LongRange(startRangeMs, endRangeMs)
        }
    }

    /**
     * offsetMs is where the current range starts on the timeline: ranges of 0 to 2000000 us and
     * 500000 to 1500000 us put their audio at 0 ms and 2000 ms.
     */
    private fun getVideoAudioSources(videos: List<VideoRecordRange>): List<AVPlayerMusic.AudioSource> =
        mutableListOf<AVPlayerMusic.AudioSource>().apply {
            var offsetMs = 0L
            videos.forEachIndexed { index, videoRecordRange ->
                val position = durationHelper.getPosition(index)
                val videoSource = createVideoAudioSource(
                    sourceUri = videoRecordRange.sourceUri,
                    mediaId = videoRecordRange.mediaId,
                    videoStartPositionUs = position.startUs,
                    videoEndPositionUs = position.endUs,
                    videoAudioPositionMs = offsetMs,
                    volume = videoVolume
                )

                // Read only when the uri is not Uri.EMPTY; uses the range bounds and offset of the
                // video but its own volume, not videoVolume.
                val additionalAudioSource = videoRecordRange.additionalAudioSourceUri
                    .takeIf { it != Uri.EMPTY }
                    ?.let {
                        // Stable id derived from the additional audio uri and the owning media id
                        val mediaId = UUID.nameUUIDFromBytes("${it}_${videoRecordRange.mediaId}".toByteArray()).let(::ParcelUuid)
                        createVideoAudioSource(
                            sourceUri = it,
                            mediaId = mediaId,
                            videoStartPositionUs = position.startUs,
                            videoEndPositionUs = position.endUs,
                            videoAudioPositionMs = offsetMs,
                            volume = videoRecordRange.additionalAudioSourceVolume
                        )
                    }

                // Grows even when a source failed, so a failed file leaves a gap instead of moving
                // later audio earlier.
                offsetMs += CoreTimeUtils.micro2milli((position.endUs - position.startUs))
                addAll(listOfNotNull(videoSource, additionalAudioSource))
            }
        }

    private fun updateMusicPlayerSources() {
        // Video audio first, then music effects; both lists are replaced whole and joined here.
        musicPlayer.audios = videoAudios + musicEffects
    }

    /**
     * When disabled, an empty list is sent but speedEffects is kept, so enabling again restores
     * the same effects.
     */
    private fun updateMusicSpeed() {
        musicPlayer.setSpeedEffects(if (isSpeedEffectsEnabled) speedEffects else emptyList())
    }

    private fun updateSyncSpeed() {
        sync.setSpeedEffects(if (isSpeedEffectsEnabled) speedEffects else emptyList())
    }

    /**
     * Reads the video player, so it throws if called before init.
     */
    private fun updateVideoSpeed() {
        if (!isSpeedEffectsEnabled) {
            videoPlayer.speed = 1f
            return
        }
        val currentTimeBundle = getCurrentTimeBundle()
        // Starting from 1, each effect that includes the current position replaces the result, so
        // the last match wins: a 2x effect followed by an overlapping 0.5x effect gives 0.5.
        val newSpeedValue = speedEffects.fold(1f) { result, effect ->
            when {
                effect.isIncludesIn(currentTimeBundle) -> effect.speedValue
                else -> result
            }
        }
        videoPlayer.speed = newSpeedValue
    }

    /**
     * Null when the sync's window is outside the stored ranges, as before any ranges are set.
     */
    override fun getCurrentVideoRecordRange(): VideoRecordRange? =
        videoRanges.getOrNull(sync.currentWindow)

    /**
     * Must run before any call that touches the players; until then reading them throws. Size and
     * playing state set earlier are carried into the new video player.
     */
    override fun init(
        videoListener: PlayerVideoFrameListener,
        audioListener: PlayerAudioFrameListener?
    ) {
        this.frameListener = videoListener
        this.audioListener = audioListener
        musicPlayer = AVPlayerMusic(context, audioListener, sync, audioOutputProvider)
        videoPlayer = AVPlayerVideo(
            context = context,
            frameListener = internalFrameListener,
            drawSize = drawSize,
            videoDecoderFactory = videoDecoderFactory,
            sync = sync
        ).apply {
            // Starts on; play replaces it with its own argument.
            repeat = true
            listener = videoPlayerListener
            isPlaying = isMediaPlaying
        }
    }

    /**
     * Uses the last state reported through the sync listener, which starts as IDLE.
     */
    override fun isEnded(): Boolean =
        currentPlayerState == PlayerState.FINISHED

    override fun isPlaying(): Boolean =
        isMediaPlaying

    override fun getCurrentTimeBundle(): TimeBundle =
        TimeBundle(
            sync.currentWindow,
            sync.currentPositionMs
        )

    /**
     * Returns early when already paused, so repeated calls leave the players alone.
     */
    override fun pause() {
        if (!isMediaPlaying) return
        isMediaPlaying = false
        videoPlayer.isPlaying = isMediaPlaying
        musicPlayer.isPlaying = isMediaPlaying
    }

    override fun play(isRepeat: Boolean) {
        // A second play before a pause returns here, so its repeat argument is ignored.
        if (isMediaPlaying) return
        isMediaPlaying = true
        videoPlayer.repeat = isRepeat
        musicPlayer.isPlaying = isMediaPlaying
        videoPlayer.isPlaying = isMediaPlaying
    }

    override fun putVideoRanges(
        videoRanges: List<VideoRecordRange>,
        seekPosition: TimeBundle?,
    ): List<LongRange> {
        val videoRangeCopyList = videoRanges.map { it.copy() }
        // When the video player reports no change, nothing is reset and the current durations are
        // returned.
        if (!videoPlayer.shouldSetRanges(videoRangeCopyList)) {
            return getResultRangeDurations()
        }
        this.videoRanges = videoRangeCopyList
        // Must come before getVideoAudioSources, which reads positions from the helper.
        durationHelper.setVideoRanges(videoRangeCopyList)
        sync.resetVideo()
        videoAudios = getVideoAudioSources(videoRangeCopyList)
        updateMusicPlayerSources()
        musicPlayer.seekTo()
        val renderingTimeBundle = seekPosition?.let { timeBundle ->
            val offset = videoRangeCopyList.getOrNull(timeBundle.window)?.playFromMs ?: 0L
            timeBundle.copy(time = timeBundle.time + offset.toInt())
        }
            videoPlayer.setVideoRanges(videoRangeCopyList, renderingTimeBundle)
        videoPlayer.isPlaying = isMediaPlaying
        musicPlayer.isPlaying = isMediaPlaying
        return getResultRangeDurations()
    }

    override fun release(onReleased: () -> Unit) {
        // Stops both players before releasing them; only the video player gets onReleased.
        pause()
        musicPlayer.release()
        videoPlayer.release(onReleased)
    }

    override fun rewind() {
        seekTo(TimeBundle(0, 0), false)
    }

    override fun seekTo(timeBundle: TimeBundle, fromUser: Boolean) {
        // No-op without ranges; a window past the last range throws at the lookup below.
        if (videoRanges.isEmpty()) return
        // Both players stay stopped while the sync and music are reset, and restart only if they
        // were playing.
        if (isMediaPlaying) {
            videoPlayer.isPlaying = false
            musicPlayer.isPlaying = false
        }
        sync.resetVideo()
        musicPlayer.seekTo()
        videoPlayer.seekTo(
            timeBundle.window,
            timeBundle.time + videoRanges[timeBundle.window].playFromMs
        )
        if (isMediaPlaying) {
            musicPlayer.isPlaying = true
            videoPlayer.isPlaying = true
        }
    }

    override fun setDrawSize(size: Size) {
        if (drawSize == size) {
            return
        }
        drawSize = size
        // Before init the size is only stored, and init passes it on.
        if (::videoPlayer.isInitialized) videoPlayer.drawSize = drawSize
    }

    override fun setListener(listener: PlayerWrapper.Listener) {
        this.listener = listener
    }

    /**
     * Replaces all music sources; an empty list removes all music while video audio stays.
     */
    override fun setMusicEffects(effects: List<MusicEffect>) {
        val newMusicEffectList = mutableListOf<AVPlayerMusic.AudioSource>()
        effects.forEach { newMusicEffect ->
            newMusicEffectList.add(AVPlayerMusic.AudioSource.createFrom(newMusicEffect))
        }
        musicEffects = newMusicEffectList
        updateMusicPlayerSources()
    }

    override fun setSpeed(speedEffects: Iterable<SpeedTimedEffect>) {
        // Copied so later changes to the iterable do not change playback.
        this.speedEffects = speedEffects.toList()
        updateMusicSpeed()
        updateSyncSpeed()
        updateVideoSpeed()
    }

    override fun setSpeedEnabled(enabled: Boolean) {
        isSpeedEffectsEnabled = enabled
        updateMusicSpeed()
        updateSyncSpeed()
        updateVideoSpeed()
    }

    override fun setVideoVolume(volumeVideo: Float) {
        // Volume is stored in each video audio source, so a change rebuilds all of them from the
        // stored ranges.
        if (videoVolume == volumeVideo) {
            return
        }
        videoVolume = volumeVideo
        videoAudios = getVideoAudioSources(videoRanges)
        updateMusicPlayerSources()
    }

    fun getVideoRanges(): List<VideoRecordRange> = videoRanges

    override fun updateMusicEffect(effect: MusicEffect) {
    }
}
