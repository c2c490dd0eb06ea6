package com.fenriro.sdk.playback

import android.graphics.Bitmap
import android.util.Size
import android.view.SurfaceHolder

import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect

import kotlin.ranges.LongRange

/**
 * Contract for a reusable player. VideoPlayerProvider pools instances. A new one is prepared once
 * with prepare, and a reused one is only resized with setVideoSize, so implementations must accept
 * size changes after preparation.
 */
interface VideoPlayer {

    /**
     * Every method has an empty default body, so implementations override only the events they
     * need. Passing null to setCallback detaches the callback, as the provider does before pooling
     * a player.
     */
    interface Callback {

        /**
         * Callback called on video playback progress
         * Parameters:
         * positionMs - video playback position in milliseconds
         */
        fun onVideoPositionChanged(positionMs: Int) {}

        /**
         * Callback called when player viewport updated
         */
        fun onViewportChanged(viewport: GlViewport) {}

        /**
         * Callback called when new screenshot is taken
         */
        fun onScreenshotTaken(bmp: Bitmap) {}

        /**
         * Callback called when video playback error occurs
         */
        fun onVideoPlaybackError(error: PlaybackError) {}

        /**
         * Callback called when video ranges duration updated
         */
        fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) {}

        /**
         * Callback called when VideoPlayer state is changed
         * Parameters:
         * state - player state
         */
        fun onPlayStateChanged(state: PlayerState) {}
    }

    /**
     * Both methods default to no-ops. The provider clears this listener with null when a player is
     * returned to the pool, so events never reach a previous owner.
     */
    interface MaskEffectsListener {

        /**
         * Called when initial activation started
         */
        fun onEffectInitialActivationStart(path: String) {}

        /**
         * Called when initial activation is done
         */
        fun onEffectInitialActivationDone(path: String) {}
    }

    /**
     * Prepare player for playing
     * Return true when player prepared successfully
     */
    fun prepare(size: Size): Boolean

    /**
     * Return true if player is prepared
     */
    fun isPrepared(): Boolean

    /**
     * Set player callback
     */
    fun setCallback(callback: VideoPlayer.Callback?)

    /**
     * Set video effects
     */
    fun setEffects(effects: Effects)

    /**
     * Set Lut filter intensity
     */
    fun setLutIntensity(intensity: Float)

    /**
     * Enable / disable objects effects
     * @param enable - if true will enable otherwise disable
     */
    fun enableObjectEffects(enable: Boolean)

    /**
     * Enable / disable speed effects
     * @param enable - if true will enable otherwise disable
     */
    fun enableSpeedEffects(enable: Boolean)

    /**
     * Set scale type for the video.
     */
    fun setScaleType(scaleType: PlayerScaleType)

    /**
     * Play the video
     * @param isRepeat - if true will play repeatedly otherwise plays once
     */
    fun play(isRepeat: Boolean)

    /**
     * Pause playing
     */
    fun pause()

    /**
     * Seek video to specified time position
     */
    fun seekTo(positionMs: Int, skipPlayWhenReady: Boolean)

    /**
     * Release the video player
     */
    fun release(wait: Boolean = false)

    /**
     * Set volume level
     */
    fun setVolume(volume: Float)

    /**
     * Set music effect which will be applied for video playback
     */
    fun setMusicEffects(effects: List<MusicEffect>)

    /**
     * Update music effect
     */
    fun updateMusicEffect(effect: MusicEffect)

    /**
     * Set ranges of video we want to play
     */
    fun setVideoRanges(videoRanges: List<VideoRecordRange>, seekTotalPositionMs: Int = -1)

    /**
     * Update [SurfaceHolder] for the video
     */
    fun setSurfaceHolder(surfaceHolder: SurfaceHolder)

    /**
     * Clear and release resources for the [SurfaceHolder]
     */
    fun clearSurfaceHolder(surfaceHolder: SurfaceHolder)

    /**
     * Set [MaskEffectsListener]
     */
    fun setMaskEffectsListener(listener: MaskEffectsListener?)

    /**
     * Take current video frame
     */
    fun takeScreenshot()

    /**
     * Update video size
     */
    fun setVideoSize(size: Size)

    /**
     * Polled state. onPlayStateChanged reports the same changes as they happen.
     */
    fun isPlaying(): Boolean
}
