package com.fenriro.sdk.playback.internal

import android.util.Size
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Defines a common API to manage different players.
 */
internal interface PlayerWrapper {

    /**
     * Initializes a player.
     * @param videoListener A callback to be invoked when a video frame is received.
     * @param audioListener A callback to be invoked when an audio frame is received.
     */
    fun init(videoListener: PlayerVideoFrameListener, audioListener: PlayerAudioFrameListener? = null)

    /**
     * @return Whether the player is playing.
     */
    fun isPlaying(): Boolean

    /**
     * Start playing.
     * @param isRepeat Whether the player must repeat after it finished.
     */
    fun play(isRepeat: Boolean)

    /**
     * @return Whether the player finished playing.
     */
    fun isEnded(): Boolean

    /**
     * Pause the player.
     */
    fun pause()

    /**
     * Seek a player at the specified [TimeBundle]
     * @param timeBundle is the time bundle.
     * @param fromUser is whether the seek was requested by the user.
     */
    fun seekTo(timeBundle: TimeBundle, fromUser: Boolean)

    /**
     * Returns current time bundle
     */
    fun getCurrentTimeBundle(): TimeBundle?

    /**
     * Put video ranges to player.
     * @param videoRanges video ranges to put.
     * @param seekPosition initial position.
     * @return track ranges
     */
    fun putVideoRanges(
        videoRanges: List<VideoRecordRange>,
        seekPosition: TimeBundle? = null
    ): List<LongRange>

    /**
     * @return Currently played video range.
     */
    fun getCurrentVideoRecordRange(): VideoRecordRange?

    /**
     * Set the draw size of the source video.
     */
    fun setDrawSize(size: Size)

    /**
     * Sets a callback that will be used to notify a callee about the player's events.
     */
    fun setListener(listener: Listener)

    /**
     * Set volume of the player.
     */
    fun setVideoVolume(volumeVideo: Float)

    /**
     * Set speed effects of this player.
     */
    fun setSpeed(speedEffects: Iterable<SpeedTimedEffect>)

    /**
     * Sets enable or disable speed effects to the player.
     */
    fun setSpeedEnabled(enabled: Boolean)

    /**
     * Set music effect of this player.
     */
    fun setMusicEffects(effects: List<MusicEffect>)

    /**
     * Updates a specified music effect in playback.
     */
    fun updateMusicEffect(effect: MusicEffect)

    fun rewind()

    /**
     * Release the player and set it not prepared
     */
    fun release(onReleased: () -> Unit)

    /**
     * A callback to be invoked when a state or an error of the player changed.
     */
    interface Listener {
        /**
         * called when new state is set
         */
        fun onStateChanged(state: PlayerState)

        /**
         * called when state changes to ERROR
         */
        fun onError(error: PlaybackError)
    }

    /**
     * The default body ignores the position, so implementations that do not override it receive no
     * position updates.
     */
    fun updatePlayerPosition(positionMs: Int) {

    }
}
