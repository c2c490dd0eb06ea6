/*
 * Renders text into an Android Bitmap using its own EGL context. init creates the EGL core and a
 * 1x1 offscreen surface, makes that surface current and builds the TextRenderer. Because EGL
 * contexts are current per thread, init must run before renderBitmap on the same thread.
 * renderBitmap draws the text into a pixel buffer and copies it into an ARGB_8888 bitmap. If no
 * pixels come back or drawing throws, it returns an empty 64x64 bitmap instead. release tears down
 * the EGL core.
 */
package com.fenriro.sdk.core.render

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.opengl.EGLSurface
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.render.common.CorePixelBuffer
import com.fenriro.sdk.core.render.text.TextRenderSettings
import com.fenriro.sdk.core.render.text.TextRenderer
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import java.nio.Buffer

class TextRenderManager(private val assetManager: AssetManager) {
    companion object {
        private const val TAG = "TextRenderManager"
        private const val INVALID_SIZE = 64
    }

    private lateinit var eglCore: EglCore
    private var textRenderer: TextRenderer? = null
    private var surface: EGLSurface? = null

    fun init() {
        eglCore = EglCore(null, EglCore.FLAG_RECORDABLE or EglCore.FLAG_TRY_GLES3)
        // The 1x1 surface only gives the context something to be current on.
        surface = eglCore.createOffscreenSurface(1, 1)
        eglCore.makeCurrent(surface)
        textRenderer = TextRenderer(assetManager)
    }

    /**
     * Returns null until init has built the renderer. The trailing 0.6F is passed through as is.
     */
    private fun draw(
        text: String,
        font: Buffer?,
        width: Int,
        height: Int,
        alignment: TextOnVideoAlignment,
        settings: TextRenderSettings
    ): CorePixelBuffer? =
        textRenderer?.draw(text, font, width, height, alignment, settings, 0.6F)

    fun release() {
        try {
            // If init never ran, reading eglCore throws here, and the catch only logs it.
            eglCore.release()
        } catch (e: Exception) {
            SdkLogger.warning(
                TAG,
                "Exception during release $e"
            )
        }
    }

    fun renderBitmap(
        text: String,
        alignment: TextOnVideoAlignment,
        font: Buffer?,
        textRenderSettings: TextRenderSettings,
        height: Int,
        width: Int
    ): Bitmap {
        try {
            val textPixels =
                draw(text, font, width, height, alignment, textRenderSettings)

            return if(textPixels != null) {
                // The bitmap takes its size from the returned buffer, not from the requested width
                // and height.
                Bitmap.createBitmap(textPixels.width, textPixels.height, Bitmap.Config.ARGB_8888)
                    .apply {
                        copyPixelsFromBuffer(textPixels.buffer)
                    }
            } else {
                SdkLogger.error(TAG, "Cannot render bitmap without pixels. Text = $text")
                Bitmap.createBitmap(INVALID_SIZE, INVALID_SIZE, Bitmap.Config.ARGB_8888)
            }

        } catch (e: Exception) {
            SdkLogger.error(TAG, "Cannot render bitmap! Text = $text", e)
            return Bitmap.createBitmap(INVALID_SIZE, INVALID_SIZE, Bitmap.Config.ARGB_8888)
        }
    }
}
