/*
 * Keeps only what pass-through needs: the draw size, the external camera texture and its on/off
 * flag, a drawer made on demand, and a frame counter. The size follows the latest surfaceCreated,
 * surfaceChanged or setEffectSize call and sets the viewport in draw. captureBlit draws through
 * draw as well. The drawer is released by surfaceDestroyed or destroy and made again on the next
 * draw.
 */
package com.fenriro.sdk.core.effects

import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Size
import android.view.View
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EditorInputManager
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Effect player for devices or licences without AR effects: frames pass through unchanged. The
 * camera texture is drawn as it is, photos come back as their own pixels, effects are not loaded
 * (listeners still hear the path as activated).
 */
class SimpleEffectPlayer(private var size: Size) : EditorEffectPlayer {

    private var cameraTexture = 0
    private var useCameraTexture = false
    private var drawer: GLDrawTextureRGB? = null
    private var frameNumber = 0L

    override fun setBackgroundColor(rgbaColor: String) {}

    override fun processImage(
        fullImageData: FullImageDataParams,
        pixelFormat: PixelFormatType,
        params: ProcessImageParams
    ): ByteBuffer? {
        // A missing bitmap gives null; pixelFormat and params are not used.
        val bitmap = fullImageData.bitmap ?: return null
        // Other configs are copied to ARGB_8888 first, so each pixel takes 4 bytes; a 100×50
        // bitmap gives 20,000 bytes.
        val rgba = if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false)
        return ByteBuffer.allocateDirect(rgba.byteCount).order(ByteOrder.nativeOrder()).also {
            rgba.copyPixelsToBuffer(it)
            // The rewind is needed because copyPixelsToBuffer advances the position past the
            // pixels.
            it.rewind()
        }
    }

    override fun enableBlur() {}

    override fun setExternalCameraTexture(textureId: Int, width: Int, height: Int) {
        // Width and height are not kept; draw uses size.
        cameraTexture = textureId
    }

    override fun setUseExtCamTex(use: Boolean) {
        useCameraTexture = use
    }

    override fun destroy() {
        surfaceDestroyed()
    }

    override fun surfaceCreated(width: Int, height: Int) {
        size = Size(width, height)
    }

    override fun surfaceChanged(width: Int, height: Int) {
        size = Size(width, height)
    }

    override fun surfaceDestroyed() {
        drawer?.release()
        drawer = null
    }

    override fun playbackPlay() {}

    override fun playbackPause() {}

    override fun playbackStop() {}

    override fun captureBlit(width: Int, height: Int) {
        draw()
    }

    override fun readPixels(w: Int, h: Int): ByteBuffer? =
        ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder()).also {
            // Reads RGBA from the bound framebuffer, starting at its bottom-left corner; a 2×2
            // read gives 16 bytes.
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, it)
            it.rewind()
        }

    override fun loadEffect(path: String) {}

    override fun unloadEffect() {}

    /**
     * Only the path is set, so the effect uses no touches, has no auto stop and uses no camera
     * preset.
     */
    override fun getArEffectInfo(path: String) = ArEffectInfo(path)

    override fun setEffectSize(width: Int, height: Int) {
        size = Size(width, height)
    }

    override fun loadEffectAsync(path: String, listener: OnEffectActivatedListener?) {
        // Reported as activated at once, on the calling thread, though nothing is loaded.
        listener?.onEffectActivated(path)
    }

    override fun unloadEffectAsync() {}

    override fun setTextOnMask(textOnMaskInfo: TextOnMaskInfo) {}

    override fun invokeAction(code: String) {}

    override fun setIntensity(intensity: Float) {}

    /**
     * Draws the camera texture into the bound framebuffer; -1 when there is nothing to draw.
     */
    override fun draw(): Long {
        // Nothing is drawn until setUseExtCamTex(true) has been called and the texture id is
        // nonzero.
        if (!useCameraTexture || cameraTexture == 0) return -1L
        val drawer = drawer ?: GLDrawTextureRGB(true).also { drawer = it }
        GLES20.glViewport(0, 0, size.width, size.height)
        drawer.draw(false, cameraTexture)
        // Returns the current number and then advances it: after pushFrameWithNumber(…, 10), draws
        // return 10, 11, 12.
        return frameNumber++
    }

    override fun setRenderConsistencyMode(consistencyMode: ConsistencyMode) {}

    override fun pushFrame(fullImageDataParams: FullImageDataParams) {}

    override fun pushFrameWithNumber(fullImageData: FullImageDataParams, frameNum: Long) {
        // Sets only the number the next draw returns; the frame data itself is dropped.
        frameNumber = frameNum
    }

    override fun getInputManager(): EditorInputManager? = null

    override fun getOnTouchListener(): View.OnTouchListener? = null
}
