/*
 * Runs a worker thread that owns an EGL context, takes decoded video frames from the player
 * wrapper, draws them with effects onto a window surface and reports playback events to a
 * VideoPlayer.Callback. preRunInit builds the context, an offscreen surface, the mask renderer and
 * the effects drawer, then hooks listeners into the player wrapper; postRunClear frees them again.
 * SurfaceHolder callbacks and the public handle methods reach this thread through the
 * VideoPlayerHandler returned by constructHandler. Each new frame, state change, effect or size
 * change goes through processUpdatedPosition, which reads the current time bundle, draws
 * latestFrame into screenViewport and swaps the window surface.
 */
package com.fenriro.sdk.playback.internal

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.EglSurfaceBase
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.gl.WindowSurface
import com.fenriro.sdk.core.media.ReleasableObject
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.threads.BaseWorkThread
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayer.MaskEffectsListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener.Frame
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.ExpiredTokenWatermarkProvider
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.ext.withWatermark
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import com.fenriro.sdk.ve.render.IMaskRenderer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.render.OnEffectLoadingListener
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import kotlin.math.min

/**
 * This thread encapsulates video, graphics and effect processing, including video updating from
 * [PlayerVideoFrameListener.Frame] to OpenGL [Surface]
 */
internal class VideoPlayerThread(
    private val maskFactory: IMaskRendererFactory,
    private val durationHelper: DurationHelper,
    private val context: Context,
    private val playerWrapper: PlayerWrapper,
    private var drawSize: Size
) : BaseWorkThread<VideoPlayerHandler>(TAG), ReleasableObject {
    /**
     * Built in preRunInit and rebuilt in handleSetRenderSize; null before init and after
     * postRunClear, so each use is null-safe.
     */
    private var glEffectsDrawer: GLEffectsDrawer? = null
    private var videoPlayerCallback: VideoPlayer.Callback? = null
    private var maskEffectsListener: MaskEffectsListener? = null
    /**
     * Owned here and handed to every effects drawer; handleSetRenderSize needs it non-null.
     */
    private var maskRenderer: IMaskRenderer? = null
    private var eglCore: EglCore? = null
    private var offscreenSurface: OffscreenSurface? = null
    /**
     * Null while no valid window exists, and processUpdatedPosition then draws nothing;
     * offscreenSurface keeps a context current meanwhile.
     */
    private var windowSurface: WindowSurface? = null

    private var surfaceWidth = 0
    private var surfaceHeight = 0
    /**
     * One viewport object mutated in place by updateViewport and passed to the callback and to
     * each on-screen draw.
     */
    private val screenViewport = GlViewport(drawSize)
    private var scaleType = PlayerScaleType.FIT_SCREEN_HEIGHT

    /**
     * Copies of the last applied stacks, kept so a drawer rebuilt for a new render size starts
     * with the same effects.
     */
    private val speedEffects = mutableListOf<SpeedTimedEffect>()
    private val visualEffects = mutableListOf<VisualTimedEffect>()
    private val autoCutEffects = mutableListOf<VisualTimedEffect>()

    /**
     * Last frame from the player; it is redrawn on every position, effect, size or surface update
     * until the next frame arrives.
     */
    private var latestFrame: Frame? = null

    private val supportedFxEffects = VideoEffectsHelper.takeAvailableFxEffects(context)
    private val supportedSpeedEffects = VideoEffectsHelper.takeAvailableSpeedEffects(context)

    private val playerWrapperListener = object : PlayerWrapper.Listener {
        override fun onError(error: PlaybackError) {
            videoPlayerCallback?.onVideoPlaybackError(error)
        }

        override fun onStateChanged(state: PlayerState) {
            videoPlayerCallback?.onPlayStateChanged(state)
            // On FINISHED the last frame is drawn again and the final position is reported.
            if (state == PlayerState.FINISHED) {
                processUpdatedPosition(
                    viewport = screenViewport,
                    flipVertical = false,
                    isSurfaceSwapResult = true,
                    notifyPosition = true
                )
            }
        }
    }

    private val playerFrameListener = object : PlayerVideoFrameListener {
        override fun onBeginVideoFrameReceive() {
        }

        override fun onVideoFrameReceived(frame: Frame?) {
            // Stored first, because processUpdatedPosition draws latestFrame, not its argument.
            latestFrame = frame
            processUpdatedPosition(
                viewport = screenViewport,
                flipVertical = false,
                isSurfaceSwapResult = true,
                notifyPosition = true
            )
        }
    }

    /**
     * Turns drawer failures into PlaybackError.Effects through the same path as player errors.
     */
    private val glEffectErrorListener = GLEffectsDrawer.ErrorListener { id ->
        playerWrapperListener.onError(
            PlaybackError.Effects(id, "Error while create effect renderer")
        )
    }

    private val effectLoadingListener = object : OnEffectLoadingListener {
        override fun onEffectLoadingStart(path: String) {
            maskEffectsListener?.onEffectInitialActivationStart(path)
        }

        override fun onEffectLoaded(path: String) {
            maskEffectsListener?.onEffectInitialActivationDone(path)
        }
    }

    private val surfaceHolderCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            mHandler.sendSurfaceCreated(holder.surface)
        }

        override fun surfaceChanged(holder: SurfaceHolder,
                                    format: Int,
                                    width: Int,
                                    height: Int) {
            mHandler.sendSurfaceChanged(width, height)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // The holder callback blocks until the worker thread has released the window surface,
            // so the surface is not drawn after surfaceDestroyed returns; when the message is not
            // posted there is no wait, as nothing would count the latch down.
            val latch = CountDownLatch(1)
            if (mHandler.sendSurfaceDestroyed(latch)) {
                latch.await()
            }
        }
    }

    /**
     * Converts the window-relative time of the current bundle to an absolute position, pushes it
     * back to the player wrapper and optionally reports it. Returns null when the player has no
     * bundle, which makes the caller skip drawing.
     */
    private fun processPlayerPosition(notifyPosition: Boolean): TimeBundle? {
        return playerWrapper.getCurrentTimeBundle()?.also { timeBundle ->
            val currentPosition = durationHelper.calculateAbsolutePositionMs(
                window = timeBundle.window,
                relativeTime = timeBundle.time
            )
            playerWrapper.updatePlayerPosition(currentPosition)
            if (notifyPosition) {
                videoPlayerCallback?.onVideoPositionChanged(currentPosition)
            }
        }
    }

    /**
     * Draws latestFrame at the current position into renderTarget with the given viewport, then
     * presents it when isSurfaceSwapResult is set. The default target of 0 is used for on-screen
     * drawing; the screenshot passes its own frame buffer id and disables the swap.
     */
    private fun processUpdatedPosition(
        renderTarget: Int = 0,
        flipVertical: Boolean,
        viewport: GlViewport,
        isSurfaceSwapResult: Boolean,
        notifyPosition: Boolean = false
    ) {

        // checking surface existence and frame existence
        val surface: EglSurfaceBase = windowSurface ?: return
        // Needs a window surface, a frame and a time bundle; if any is missing, nothing is drawn
        // and no position is reported.
        val frame: Frame = latestFrame ?: return
        val timeBundle = processPlayerPosition(notifyPosition) ?: return
        val positionSec = CoreTimeUtils.milli2sec(
            durationHelper.calculateAbsolutePositionMs(timeBundle).toLong()
        ).toFloat()

        // RGB frames are drawn from a texture, YUV frames from their planes and data.
        when (frame) {
            is Frame.Rgb -> glEffectsDrawer?.drawExternalTexture(
                positionSec,
                frame.tex,
                timeBundle,
                viewport,
                frame.params,
                renderTarget,
                flipVertical
            )
            is Frame.Yuv -> glEffectsDrawer?.drawOnBuffers(
                positionSec,
                frame.params,
                frame.textures,
                frame.data,
                timeBundle,
                viewport,
                renderTarget,
                flipVertical
            )
        }

        if (isSurfaceSwapResult) {
            // The frame is stamped with the current monotonic time just before the swap.
            surface.setPresentationTime(System.nanoTime())
            surface.swapBuffers()
        }
    }

    private fun setEffects(effects: Effects) {

        // type 1 is checked against the fx effects, type 3 against the speed effects
        val appliedEffects = effects.filter {
            // Drawable types other than 1 and 3 pass through without being checked.
            when (it.drawable.type) {
                1 -> supportedFxEffects.any { supportedEffect ->
                    it.drawable.javaClass == supportedEffect.clazz
                }
                3 -> supportedSpeedEffects.any { supportedEffect ->
                    it.drawable.javaClass == supportedEffect.clazz
                }
                else -> true
            }
        }

        // Without playback API support the filtered stack gets a centred bitmap watermark added as
        // an effect.
        val watermarkApplied = if (!VideoEditorLicenceUtils.supportsPlaybackApi) {
            appliedEffects.withWatermark(
                BitmapWatermarkBuilder(ExpiredTokenWatermarkProvider(context)),
                WatermarkAlignment.Center
            )
        } else {
            appliedEffects
        }

        // Local copies are updated before the drawer and player get the new stacks.
        speedEffects.replaceWith(watermarkApplied.speedStack)
        visualEffects.replaceWith(watermarkApplied.visualStack)
        autoCutEffects.replaceWith(watermarkApplied.autocutStack)

        glEffectsDrawer?.setEffects(watermarkApplied.visualStack, watermarkApplied.autocutStack)
        // The player gets the speed stack, which affects timing; visual and auto-cut stacks go
        // only to the drawer.
        playerWrapper.setSpeed(speedEffects)
        // Redraws at once so the new effects show even while paused.
        processUpdatedPosition(
            viewport = screenViewport,
            flipVertical = false,
            isSurfaceSwapResult = true,
        )
    }

    private fun updateViewport() {
        // Wide or square content uses zoom-inside; tall content uses height alignment unless
        // CENTER_INSIDE is set. For 720x1280 the aspect is 0.5625, not above the 9/16 limit, so
        // height alignment is used; for 1280x720 it is about 1.78, so zoom-inside is used.
        val aspect = drawSize.width.toDouble() / drawSize.height.toDouble()
        if (scaleType == PlayerScaleType.CENTER_INSIDE || aspect > MAX_FIT_HEIGHT_ASPECT) {
            GlViewport.setViewportZoomInside(
                screenViewport,
                surfaceWidth,
                surfaceHeight,
                drawSize.width,
                drawSize.height
            )
        } else {
            GlViewport.setViewportHeightAlign(
                screenViewport,
                surfaceWidth,
                surfaceHeight,
                drawSize.width,
                drawSize.height
            )
        }
        // The callback gets the same mutable viewport instance, not a copy.
        videoPlayerCallback?.onViewportChanged(screenViewport)
    }

    override fun release() {
        SdkLogger.debug(TAG, "Release")
        // Listeners are cleared first so no callbacks arrive during teardown; the thread is shut
        // down only once the player wrapper has finished releasing.
        maskEffectsListener = null
        videoPlayerCallback = null
        playerWrapper.release {
            shutdown()
        }
    }

    fun clearSurfaceHolder(holder: SurfaceHolder) {
        // Only detaches the callback; a window surface already made stays until the holder
        // destroys it.
        holder.removeCallback(surfaceHolderCallback)
    }

    fun setSurfaceHolder(holder: SurfaceHolder) {
        holder.addCallback(surfaceHolderCallback)
    }

    fun setupCallback(callback: VideoPlayer.Callback?) {
        videoPlayerCallback = callback
    }

    override fun constructHandler() = VideoPlayerHandler(this)

    /**
     * Frees surfaces and GL objects while the context still exists, then detaches and releases the
     * context last; freeing the context first would leave them with no live context.
     */
    override fun postRunClear() {
        SdkLogger.debug(TAG, "postRunClear")
        BnBGLUtils.checkGlErrorNoException("releaseGl start")

        windowSurface?.release()
        windowSurface = null

        offscreenSurface?.release()
        offscreenSurface = null

        maskRenderer?.release()
        maskRenderer = null

        glEffectsDrawer?.release()
        glEffectsDrawer = null

        eglCore?.let {
            it.makeNothingCurrent()
            it.release()
        }
        eglCore = null

        // The handler goes last, after all GL objects are released.
        releaseHandler()
    }

    override fun preRunInit() {
        SdkLogger.debug(TAG, "preRunInit, optimal video size = $drawSize")

        // A small offscreen surface is made current so GL calls work before any window surface
        // exists and after it is destroyed.
        eglCore = EglCore(null, EglCore.FLAG_TRY_GLES3).also {
            offscreenSurface = OffscreenSurface(it, 32, 32).apply {
                makeCurrent()
            }
        }

        // Environment
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)
        // Clear colour is fully transparent black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        BnBGLUtils.setupBlend()
        BnBGLUtils.checkGlErrorNoException("prepareGl")

        maskRenderer = maskFactory.createMaskRenderer(
            drawSize.width,
            drawSize.height, ConsistencyMode.SYNCHRONOUS
        )
        // Starts with null effect stacks; setEffects fills them later.
        glEffectsDrawer = GLEffectsDrawer.getEffectsDrawer(
            requireNotNull(maskRenderer),
            durationHelper,
            null,
            null,
            drawSize.width,
            drawSize.height,
            true).apply {
            setErrorListener(glEffectErrorListener)
            setEffectLoadingListener(effectLoadingListener)
        }

        // The player is started only after the drawer exists, since its frame and state listeners
        // draw right away.
        playerWrapper.init(playerFrameListener)
        playerWrapper.setListener(playerWrapperListener)
        playerWrapper.setDrawSize(drawSize)
    }

    fun handlePlay(repeat: Boolean) {
        // With zero total duration there is nothing to play, so the call does nothing.
        if (durationHelper.getTotalDuration() == 0) return

        // An ended player is rewound so play starts again from the start instead of staying at the
        // end.
        if (playerWrapper.isEnded()) {
            playerWrapper.rewind()
        }

        playerWrapper.play(isRepeat = repeat)
    }

    fun isPlaying() = playerWrapper.isPlaying()

    fun handlePause() {
        playerWrapper.pause()
    }

    /**
     * Maps the absolute position onto a range window and offset before seeking.
     */
    fun handleSeekTo(totalPositionMs: Int, fromUser: Boolean) {
        val timeBundle = durationHelper.getTimeBundleFromTotalPosition(totalPositionMs)
        playerWrapper.seekTo(timeBundle, fromUser)
    }

    fun handleSetEffects(effectStackCopy: Effects) {
        setEffects(effectStackCopy)
    }

    /**
     * Releases any earlier window surface before wrapping the new one. An invalid surface leaves
     * windowSurface null, and the offscreen surface is made current so the context stays usable.
     */
    fun handleSurfaceCreated(surface: Surface) {
        SdkLogger.debug(TAG, "handleSurfaceCreated")

        windowSurface?.release()
        windowSurface = surface.let {
            if (it.isValid) WindowSurface(eglCore, surface, false) else null
        }

        val eglSurface = when {
            windowSurface != null -> windowSurface
            else -> offscreenSurface
        }
        eglSurface?.makeCurrent()
    }

    /**
     * Stores the new size and recomputes the viewport, then renders and swaps two times in a row,
     * reporting the position on each pass.
     */
    fun handleSurfaceChanged(w: Int, h: Int) {
        SdkLogger.debug(TAG, "handleSurfaceChanged with w = $w, height = $h")
        surfaceWidth = w
        surfaceHeight = h
        updateViewport()
        for (i in 0..1) {
            processUpdatedPosition(
                viewport = screenViewport,
                flipVertical = false, isSurfaceSwapResult = true,
                notifyPosition = true
            )
        }
    }

    fun handleSurfaceDestroyed(barrier: CountDownLatch) {
        SdkLogger.debug(TAG, "handleSurfaceDestroyed, release surface = $windowSurface")
        // The drawer is told first, then the window surface is released and the offscreen surface
        // made current, so the context is never left bound to a dead window; counting the latch
        // down last frees the blocked holder callback.
        glEffectsDrawer?.onSurfaceDestroyed()
        windowSurface?.release()
        windowSurface = null

        offscreenSurface?.makeCurrent()

        barrier.countDown()
    }

    fun handleVideoVolume(volume: Float) {
        playerWrapper.setVideoVolume(volume)
    }

    fun handleSetMaskEffectsListener(maskEffectsListener: MaskEffectsListener?) {
        this.maskEffectsListener = maskEffectsListener
    }

    fun handleEnableObjectEffects(enableObjectEffects: Boolean) {
        glEffectsDrawer?.setEnableDrawObjects(enableObjectEffects)
    }

    fun handleEnableSpeedEffects(enableSpeedEffects: Boolean) {
        playerWrapper.setSpeedEnabled(enableSpeedEffects)
    }

    fun handleScaleType(scaleType: PlayerScaleType) {
        this.scaleType = scaleType
        updateViewport()
    }

    fun handleVideoRanges(
        videoRecordRanges: List<VideoRecordRange>,
        seekTotalPositionMs: Int
    ) {
        durationHelper.setVideoRanges(videoRecordRanges)

        // A value of -1 means no seek, so the player wrapper gets a null position.
        val positionTimeBundle = if (seekTotalPositionMs != -1) {
            durationHelper.getTimeBundleFromTotalPosition(seekTotalPositionMs)
        } else null

        val rangeDurations = playerWrapper.putVideoRanges(
            videoRecordRanges,
            positionTimeBundle
        )
        // The callback receives whatever durations the player wrapper computed for the new ranges.
        videoPlayerCallback?.onRangeDurationsMsUpdated(rangeDurations)
    }

    fun clearVisualEffects() {
        // An empty stack still runs the filter and, without playback API support, the watermark
        // step, so the watermark stays.
        setEffects(Effects())
    }

    /**
     * Draws the current frame into an off-screen frame buffer sized to drawSize and reads it back
     * as RGBA. The draw is flipped vertically because glReadPixels returns rows from the bottom
     * up, while a Bitmap expects the top row first.
     */
    fun handleTakeScreenshot() {
        val width = drawSize.width
        val height = drawSize.height
        val buffer = RenderBuffer.prepareFrameBuffer(drawSize.width, drawSize.height, false)
        val viewport = GlViewport(0, 0, width, height)
        processUpdatedPosition(
            renderTarget = buffer.frameBufferId,
            flipVertical = true,
            viewport = viewport,
            isSurfaceSwapResult = false
        )
        // Four bytes per pixel, so 720x1280 needs 3,686,400 bytes.
        val byteBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN)
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer)
        buffer.release()
        // Rewound because copyPixelsFromBuffer reads from the buffer's current position.
        byteBuffer.rewind()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(byteBuffer)
        videoPlayerCallback?.onScreenshotTaken(bitmap)
    }

    /**
     * Same size is a no-op; otherwise the drawer is rebuilt with the stored visual and auto-cut
     * stacks, so applied effects survive the change.
     */
    fun handleSetRenderSize(newDrawSize: Size) {
        if (drawSize == newDrawSize) return
        drawSize = newDrawSize

        glEffectsDrawer?.release()
        // The mask renderer gets the shorter side, so 1080x1920 gives 1080.
        requireNotNull(maskRenderer).setDrawResolution(min(drawSize.width, drawSize.height))
        glEffectsDrawer = GLEffectsDrawer.getEffectsDrawer(
            maskRenderer!!,
            durationHelper,
            visualEffects,
            autoCutEffects,
            drawSize.width,
            drawSize.height,
            true,
        ).apply {
            setErrorListener(glEffectErrorListener)
            setEffectLoadingListener(effectLoadingListener)
        }

        // Player, viewport and a fresh frame are updated after the new drawer exists, since the
        // redraw uses it.
        playerWrapper.setDrawSize(drawSize)
        updateViewport()

        processUpdatedPosition(
            viewport = screenViewport,
            flipVertical = false,
            isSurfaceSwapResult = true,
        )
    }

    fun handleSetMusicEffect(musicEffect: MusicEffect) {
        playerWrapper.updateMusicEffect(musicEffect)
    }

    fun handleSetMusicEffects(musicEffects: List<MusicEffect>) {
        playerWrapper.setMusicEffects(musicEffects)
    }

    fun handleSetLutIntensity(intensity: Float) {
        glEffectsDrawer?.setLutIntensity(intensity)
    }

    companion object {
        const val TAG = "VideoPlayerThread"
        /**
         * Equals 0.5625; content whose width-to-height ratio is above this uses zoom-inside in
         * updateViewport.
         */
        private const val MAX_FIT_HEIGHT_ASPECT = 9.0 / 16.0

        init {
            // Loaded once when the class is first used; a failure is logged and not rethrown, so
            // construction goes on.
            try {
                System.loadLibrary("native-ve-sdk")
            } catch (ex: Throwable) {
                SdkLogger.error(TAG, "Cannot load native library")
            }
        }
    }
}
