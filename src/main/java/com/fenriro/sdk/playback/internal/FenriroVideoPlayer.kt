package com.fenriro.sdk.playback.internal

import android.content.Context
import android.util.Size
import android.view.SurfaceHolder
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.render.IMaskRendererFactory

/**
 * Implementation of Video Player API.
 * [prepare()][FenriroVideoPlayer.prepare] must be called before
 * [play()][FenriroVideoPlayer.play].
 */
internal class FenriroVideoPlayer(
    private val maskRendererFactory: IMaskRendererFactory,
    private val durationHelper: DurationHelper,
    private val playerWrapperFactory: PlayerWrapperFactory,
    private val context: Context
) : VideoPlayer {

    /**
     * Stays null until prepare() succeeds and after release(); every call routed through it is
     * then a silent no-op.
     */
    internal var playerThread: VideoPlayerThread? = null

    private var playerHandler: VideoPlayerHandler? = null

    init {
        // A token without playback support only logs an error here; construction still succeeds
        // and the later license check decides whether play() does anything.
        if (!VideoEditorLicenceUtils.supportsPlaybackApi) {
            SdkLogger.error("FenriroLicense", "!!! THE TOKEN DOES NOT SUPPORT PLAYBACK API!!!")
        }
    }

    /**
     * Detaches the provided surface holder from the player thread.
     *
     * @param surfaceHolder - provided SurfaceHolder instance to be cleared.
     */
    override fun clearSurfaceHolder(surfaceHolder: SurfaceHolder) {
        // Surface holders go straight to the thread, not through the handler queue, so they work
        // whenever the thread exists.
        playerThread?.clearSurfaceHolder(surfaceHolder)
    }

    /**
     * Enables or disables processing of object added effects
     */
    override fun enableObjectEffects(enable: Boolean) {
        playerHandler?.sendEnableObjectEffects(enable)
    }

    /**
     * Enables or disables processing of speed added effects
     */
    override fun enableSpeedEffects(enable: Boolean) {
        playerHandler?.sendEnableSpeedEffects(enable)
    }

    /**
     * Checks if player is playing at the moment
     *
     * @return - true if player is playing at the moment
     */
    override fun isPlaying(): Boolean {
        // Reports false both before prepare() and after release().
        return playerThread?.isPlaying() ?: false
    }

    override fun isPrepared(): Boolean {
        // Needs both a live thread and a handler: a thread that has exited, or a prepare() that
        // failed after the thread was created, counts as not prepared.
        return playerThread?.isAlive == true && playerHandler != null
    }

    /**
     * Pause playing videos if it is currently playing.
     *
     * @see play
     * @see release
     */
    override fun pause() {
        SdkLogger.debug(TAG, "pause")
        playerHandler?.sendPause()
    }

    /**
     * Start or resume playback of videos. (prepare() must be called once before this call)
     *
     * @param isRepeat - set true to repeat player playback endlessly
     * @see prepare
     * @see pause
     * @see release
     */
    override fun play(isRepeat: Boolean) {
        SdkLogger.debug(TAG, "play: repeat = $isRepeat")
        // Play is sent only when the license callback reports success; otherwise nothing is queued
        // and playback stays stopped.
        checkLicense {
            playerHandler?.sendPlay(isRepeat)
        }
    }

    /**
     * Perform any initial set up required
     *
     * @param size is initial video size
     * @return is prepared
     */
    override fun prepare(size: Size): Boolean {
        SdkLogger.debug(TAG, "prepare = $size")
        return try {
            // Any Throwable from building or starting the thread turns into a false return instead
            // of propagating to the caller.
            playerThread = VideoPlayerThread(
                maskRendererFactory,
                durationHelper,
                context,
                playerWrapperFactory.providePlayerWrapper(),
                size
            )
            // If this throws, playerThread is already assigned but playerHandler remains null, so
            // isPrepared() still returns false.
            playerHandler = playerThread?.startAndGetHandler()
            true
        } catch (error: Throwable) {
            SdkLogger.warning(TAG, "Error while initializing Video Player", error)
            false
        }
    }

    /**
     * Release any resources associated with playback.
     *
     * @param wait If true, blocks until the release is complete.
     */
    @SuppressWarnings("all")
    override fun release(wait: Boolean) {
        SdkLogger.debug(TAG, "release")
        // Shutdown is queued on the player thread; without wait, the references below are dropped
        // while that thread may still be releasing resources.
        playerHandler?.sendShutdown()
        // Blocks the caller until the player thread has finished its shutdown.
        if (wait) playerThread?.join()
        // Clearing both fields makes a second release() a no-op.
        playerHandler = null
        playerThread = null
    }

    /**
     * Seek media to latest seek position with selected video record range
     */
    override fun seekTo(positionMs: Int, skipPlayWhenReady: Boolean) {
        playerHandler?.sendSeekTo(positionMs, skipPlayWhenReady)
    }

    override fun setCallback(callback: VideoPlayer.Callback?) {
        playerHandler?.setupCallback(callback)
    }

    /**
     * Set effects to Video Player.
     *
     * @param effects video effects to apply on playback
     */
    override fun setEffects(effects: Effects) {
        // An empty set is sent as a clear request rather than as an empty effects set.
        if (effects.isEmpty()) {
            playerHandler?.sendClearEffects()
        } else {
            // The handler gets effects.deepCopy(), not the instance the caller keeps.
            playerHandler?.sendSetEffects(effects.deepCopy())
        }
    }

    /**
     * Set lut intensity for Video Player.
     *
     * @param intensity effects applying intensity (0..1 range)
     */
    override fun setLutIntensity(intensity: Float) {
        // Out-of-range values are clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0.
        playerHandler?.sendSetLutIntensity(intensity.coerceIn(0f..1f))
    }

    /**
     * Set callback to receive mask effects related events
     *
     * @param listener callback to receive mask effects related events
     */
    override fun setMaskEffectsListener(listener: VideoPlayer.MaskEffectsListener?) {
        playerHandler?.sendSetMaskEffectsListener(listener)
    }

    /**
     * Sets list of music effects to apply to playback audio.
     */
    override fun setMusicEffects(effects: List<MusicEffect>) {
        playerHandler?.setMusicEffects(effects)
    }

    /**
     * Sets scale type
     */
    override fun setScaleType(scaleType: PlayerScaleType) {
        playerHandler?.sendScaleType(scaleType)
    }

    /**
     * Set the SurfaceHolder to be used for displaying video.
     *
     * @param surfaceHolder the SurfaceHolder instance.
     */
    override fun setSurfaceHolder(surfaceHolder: SurfaceHolder) {
        playerThread?.setSurfaceHolder(surfaceHolder)
    }

    /**
     * Sets video record ranges with latest seek position within range list
     *
     * @param videoRanges        clip ranges in milliseconds
     * @param seekTotalPositionMs seek position in total milliseconds
     */
    override fun setVideoRanges(videoRanges: List<VideoRecordRange>, seekTotalPositionMs: Int) {
        SdkLogger.debug(TAG, "setVideoRanges count = " + videoRanges.size + ", seekTotalPositionMs = " + seekTotalPositionMs)
        playerHandler?.sendVideoRanges(videoRanges, seekTotalPositionMs)
    }

    /**
     * Set video size
     *
     * @param size video size
     */
    override fun setVideoSize(size: Size) {
        SdkLogger.debug(TAG, "setVideoSize = $size")
        playerHandler?.sendRenderSize(size)
    }

    /**
     * Set the audio volume of the video
     *
     * @param volume Volume of the video audio
     */
    override fun setVolume(volume: Float) {
        // Unlike LUT intensity, volume is forwarded without clamping.
        playerHandler?.sendSetVideoVolume(volume)
    }

    /**
     * Capture current frame of video playback.
     */
    override fun takeScreenshot() {
        playerHandler?.sendTakeScreenshot()
    }

    /**
     * Updates a specified music effect in playback.
     */
    override fun updateMusicEffect(effect: MusicEffect) {
        playerHandler?.updateMusicEffect(effect)
    }

    /**
     * check license.
     *
     * @param onSuccess is callback which is called if license valid.
     */
    private fun checkLicense(onSuccess: () -> Unit) {
        // On failure only an error is logged; onSuccess is never called in that case.
        FenriroLicenseManager.getLicenseState { success ->
            if (success) {
                onSuccess.invoke()
            } else {
                SdkLogger.error("FenriroLicense", "Your license has been revoked or expired. Please contact Example Support https://support.example/tickets/new")
            }
        }
    }

    companion object {
        const val TAG = "FenriroVideoPlayer"
    }
}
