/*
 * Turns calls from other threads into Android Message objects and runs them on this handler's
 * looper against the VideoPlayerThread held through WeakHandler. Each send method packs its
 * arguments into arg1, arg2 or obj, and handleMessage unpacks them with a matching cast, so a
 * sender and its case must agree on which slot carries which value and type. Messages run in queue
 * order, except that a new seek replaces pending seeks and shutdown drops everything still queued.
 * When getThread() yields null, the message is dropped.
 */
package com.fenriro.sdk.playback.internal

import android.os.Message
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.threads.WeakHandler
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.util.concurrent.CountDownLatch

internal class VideoPlayerHandler(
    renderThread: VideoPlayerThread
) : WeakHandler<VideoPlayerThread>(renderThread) {

    /**
     * The casts here are unchecked. An id that arrives with a different obj type fails with
     * ClassCastException, and an id with no case throws RuntimeException on the looper thread.
     */
    override fun handleMessage(msg: Message) {
        getThread()?.let { videoPlayer ->
            when (msg.what) {
                MSG_SHUTDOWN -> videoPlayer.release()
                MSG_SURFACE_CREATED -> videoPlayer.handleSurfaceCreated(msg.obj as Surface)
                MSG_SURFACE_CHANGED -> videoPlayer.handleSurfaceChanged(msg.arg1, msg.arg2)
                MSG_SURFACE_DESTROYED -> videoPlayer.handleSurfaceDestroyed(msg.obj as CountDownLatch)
                MSG_SET_RENDER_SIZE -> videoPlayer.handleSetRenderSize(msg.obj as Size)
                MSG_SET_SCALE_TYPE -> videoPlayer.handleScaleType(msg.obj as PlayerScaleType)
                MSG_SET_LUT_INTENSITY -> videoPlayer.handleSetLutIntensity(msg.obj as Float)
                MSG_CLEAR_VISUAL_EFFECTS -> videoPlayer.clearVisualEffects()
                // The ranges travel in obj and the seek position travels in arg1, as packed by
                // sendVideoRanges.
                MSG_VIDEO_RANGES -> videoPlayer.handleVideoRanges(msg.obj as List<VideoRecordRange>, msg.arg1)
                // The safe cast turns a null obj into null, so sending null clears the callback
                // instead of crashing.
                MSG_SETUP_CALLBACK -> videoPlayer.setupCallback(msg.obj as? VideoPlayer.Callback)
                // The repeat flag travels as an int in arg1. sendPlay encodes it with
                // getIntForBoolean, and getBooleanFromInt decodes it here.
                MSG_PLAY -> videoPlayer.handlePlay(getBooleanFromInt(msg.arg1))
                MSG_PAUSE -> videoPlayer.handlePause()
                MSG_SEEK_TO -> {
                    // The position is a boxed Int in obj. Only arg1 equal to FROM_USER counts as a
                    // user seek. For example, sendSeekTo(5000, true) gives arg1 1000 and obj 5000,
                    // which becomes handleSeekTo(5000, true).
                    videoPlayer.handleSeekTo(msg.obj as Int, msg.arg1 == FROM_USER)
                }
                MSG_SET_VIDEO_VOLUME -> videoPlayer.handleVideoVolume(msg.obj as Float)
                MSG_SET_EFFECTS -> videoPlayer.handleSetEffects(msg.obj as Effects)
                MSG_ENABLE_SPEED_EFFECTS -> videoPlayer.handleEnableSpeedEffects(msg.obj as Boolean)
                MSG_ENABLE_OBJECT_EFFECTS -> videoPlayer.handleEnableObjectEffects(msg.obj as Boolean)
                MSG_SET_MASK_EFFECTS_LISTENER -> {
                    // As with the callback, a null listener is passed through as null rather than
                    // failing the cast.
                    videoPlayer.handleSetMaskEffectsListener(msg.obj as? VideoPlayer.MaskEffectsListener)
                }
                MSG_SET_MUSIC_EFFECTS -> videoPlayer.handleSetMusicEffects(msg.obj as List<MusicEffect>)
                MSG_SET_MUSIC_EFFECT -> videoPlayer.handleSetMusicEffect(msg.obj as MusicEffect)
                MSG_TAKE_SCREENSHOT -> videoPlayer.handleTakeScreenshot()
                else -> throw RuntimeException("Unknown message ${msg.what}")
            }
        }
    }

    fun sendSurfaceCreated(surface: Surface) {
        sendMessage(obtainMessage(MSG_SURFACE_CREATED, surface))
    }

    /**
     * Width goes in arg1 and height in arg2, which handleMessage reads back in that order.
     */
    fun sendSurfaceChanged(width: Int, height: Int) {
        sendMessage(obtainMessage(MSG_SURFACE_CHANGED, width, height))
    }

    /**
     * The return value comes from Handler.sendMessage, which is false when the looper is exiting.
     * A caller can use it to avoid waiting on a latch whose message was never queued.
     */
    fun sendSurfaceDestroyed(barrier: CountDownLatch): Boolean {
        return sendMessage(obtainMessage(MSG_SURFACE_DESTROYED, barrier))
    }

    fun sendSetLutIntensity(intensity: Float) {
        sendMessage(obtainMessage(MSG_SET_LUT_INTENSITY, intensity))
    }

    fun sendClearEffects() {
        sendMessage(obtainMessage(MSG_CLEAR_VISUAL_EFFECTS))
    }

    fun sendVideoRanges(ranges: List<VideoRecordRange>, seekPositionMs: Int) {
        // arg2 is unused and set to 0.
        sendMessage(obtainMessage(MSG_VIDEO_RANGES, seekPositionMs, 0, ranges))
    }

    fun sendPlay(repeat: Boolean) {
        sendMessage(obtainMessage(MSG_PLAY, getIntForBoolean(repeat), 0))
    }

    fun sendPause() {
        sendMessage(obtainMessage(MSG_PAUSE))
    }

    fun sendSeekTo(totalPosition: Int, fromUser: Boolean) {
        // Only the latest pending seek is kept
        removeMessages(MSG_SEEK_TO)
        // The fromUser flag is reduced to FROM_USER or 0 in arg1. Any value other than FROM_USER
        // reads as not from the user.
        sendMessage(obtainMessage(MSG_SEEK_TO, if (fromUser) FROM_USER else 0, 0, totalPosition))
    }

    fun sendSetVideoVolume(videoVolume: Float) {
        sendMessage(obtainMessage(MSG_SET_VIDEO_VOLUME, videoVolume))
    }

    fun sendEnableSpeedEffects(enable: Boolean) {
        sendMessage(obtainMessage(MSG_ENABLE_SPEED_EFFECTS, enable))
    }

    fun sendEnableObjectEffects(enable: Boolean) {
        sendMessage(obtainMessage(MSG_ENABLE_OBJECT_EFFECTS, enable))
    }

    fun sendSetEffects(effects: Effects) {
        sendMessage(obtainMessage(MSG_SET_EFFECTS, effects))
    }

    fun sendScaleType(scaleType: PlayerScaleType) {
        sendMessage(obtainMessage(MSG_SET_SCALE_TYPE, scaleType))
    }

    fun setupCallback(callback: VideoPlayer.Callback?) {
        sendMessage(obtainMessage(MSG_SETUP_CALLBACK, callback))
    }

    fun sendSetMaskEffectsListener(listener: VideoPlayer.MaskEffectsListener?) {
        sendMessage(obtainMessage(MSG_SET_MASK_EFFECTS_LISTENER, listener))
    }

    fun setMusicEffects(musicEffects: List<MusicEffect>) {
        sendMessage(obtainMessage(MSG_SET_MUSIC_EFFECTS, musicEffects))
    }

    fun updateMusicEffect(musicEffect: MusicEffect) {
        sendMessage(obtainMessage(MSG_SET_MUSIC_EFFECT, musicEffect))
    }

    fun sendTakeScreenshot() {
        sendMessage(obtainMessage(MSG_TAKE_SCREENSHOT))
    }

    fun sendShutdown() {
        // Passing null removes every pending message and posted runnable of this handler. This
        // makes release the next thing to run instead of queuing it behind earlier commands.
        removeCallbacksAndMessages(null)
        sendMessage(obtainMessage(MSG_SHUTDOWN))
    }

    fun sendRenderSize(size: Size) {
        sendMessage(obtainMessage(MSG_SET_RENDER_SIZE, size))
    }

    /**
     * handleMessage matches on these ids, so each must stay distinct. Their order does not set
     * execution order; queue order does.
     */
    companion object {
        private const val MSG_SHUTDOWN = 1
        private const val MSG_SURFACE_CREATED = 2
        private const val MSG_SURFACE_CHANGED = 3
        private const val MSG_SURFACE_DESTROYED = 4
        private const val MSG_SET_RENDER_SIZE = 6
        private const val MSG_VIDEO_RANGES = 11
        private const val MSG_PLAY = 12
        private const val MSG_PAUSE = 13
        private const val MSG_SEEK_TO = 14
        private const val MSG_SET_VIDEO_VOLUME = 15
        private const val MSG_SET_EFFECTS = 30
        private const val MSG_CLEAR_VISUAL_EFFECTS = 31
        private const val MSG_ENABLE_SPEED_EFFECTS = 32
        private const val MSG_ENABLE_OBJECT_EFFECTS = 33
        private const val MSG_SET_MASK_EFFECTS_LISTENER = 34
        private const val MSG_SETUP_CALLBACK = 10
        private const val MSG_SET_LUT_INTENSITY = 45
        private const val MSG_SET_SCALE_TYPE = 18
        private const val MSG_SET_MUSIC_EFFECTS = 50
        private const val MSG_SET_MUSIC_EFFECT = 51
        private const val MSG_TAKE_SCREENSHOT = 60

        /**
         * Marker placed in arg1 of seek messages and only ever compared for equality.
         */
        private const val FROM_USER = 1000
    }
}
