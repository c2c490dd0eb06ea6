/*
 * Declares an editor effect player's operations. They cover surface lifecycle calls, playback
 * control, effect loading with sync and async variants, frame input by external texture or pushed
 * image data, and readback into nullable ByteBuffers. The interface itself sets no call order.
 */
package com.fenriro.sdk.core

import android.view.View
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import java.nio.ByteBuffer

interface EditorEffectPlayer {
    fun setBackgroundColor(rgbaColor: String)

    /**
     * The result is nullable, so callers must handle the case where no buffer is returned.
     */
    fun processImage(
        fullImageData: FullImageDataParams,
        pixelFormat: PixelFormatType,
        params: ProcessImageParams
    ): ByteBuffer?

    fun enableBlur()

    fun setExternalCameraTexture(textureId: Int, width: Int, height: Int)

    fun setUseExtCamTex(use: Boolean)

    fun destroy()

    fun surfaceCreated(width: Int, height: Int)

    fun surfaceChanged(width: Int, height: Int)

    fun surfaceDestroyed()

    fun playbackPlay()

    fun playbackPause()

    fun playbackStop()

    fun captureBlit(width: Int, height: Int)

    fun readPixels(w: Int, h: Int): ByteBuffer?

    fun loadEffect(path: String)

    fun unloadEffect()

    fun getArEffectInfo(path: String): ArEffectInfo

    fun setEffectSize(width: Int, height: Int)

    /**
     * The listener may be null. unloadEffectAsync is the matching async unload.
     */
    fun loadEffectAsync(path: String, listener: OnEffectActivatedListener?)

    fun unloadEffectAsync()

    fun setTextOnMask(textOnMaskInfo: TextOnMaskInfo)

    fun invokeAction(code: String)

    fun setIntensity(intensity: Float)

    fun draw(): Long

    fun setRenderConsistencyMode(consistencyMode: ConsistencyMode)

    fun pushFrame(fullImageDataParams: FullImageDataParams)

    /**
     * Same as pushFrame but pairs the frame with a Long frame number.
     */
    fun pushFrameWithNumber(fullImageData: FullImageDataParams, frameNum: Long)

    fun getInputManager(): EditorInputManager?

    fun getOnTouchListener(): View.OnTouchListener?
}
