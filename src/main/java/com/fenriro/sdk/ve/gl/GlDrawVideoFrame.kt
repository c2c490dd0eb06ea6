/*
 * Renders one video frame into a render target. The target is cleared first, then a blurred copy
 * of the frame is drawn as background when the scale type asks for one, and then the frame itself
 * is drawn on top using the matrices in DecodeParams. The blur drawer is built on its first use
 * and released only if it was built.
 */
package com.fenriro.sdk.ve.gl

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB
import com.fenriro.sdk.core.gl.draw.GlDrawTextureBlur
import com.fenriro.sdk.core.media.ReleasableObject
import com.fenriro.sdk.ve.data.VideoBackgroundType
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.media.DecodeParams

class GlDrawVideoFrame(
    private val externalTexture: Boolean,
    private val drawWidth: Int,
    private val drawHeight: Int
) : ReleasableObject {
    private val texDrawer = GLDrawTextureRGB(externalTexture)
    /**
     * Built without locking the first time a blur background is drawn. The delegate is kept as its
     * own field so release can test isInitialized instead of creating a drawer just to free it.
     */
    private val blurDrawerDelegate = lazy(LazyThreadSafetyMode.NONE) {
        GlDrawTextureBlur(
            externalTexture,
            drawWidth,
            drawHeight
        )
    }
    private val blurDrawer by blurDrawerDelegate

    private fun drawBackground(
        texture: Int,
        renderTarget: Int,
        flipVertical: Boolean,
        params: DecodeParams
    ) {
        // Only CenterInside with a Blur background paints anything here. Other CenterInside
        // backgrounds leave the cleared frame as it is, and other scale types only log a warning.
        when (val scaleType = params.drawParams.scaleType) {
            is VideoScaleType.CenterInside -> {
                when (val backgroundType = scaleType.backgroundType) {
                    is VideoBackgroundType.Blur -> {
                        blurDrawer.draw(
                            texture,
                            renderTarget,
                            backgroundType.percent,
                            flipVertical,
                            params.centeredVertexMatrix,
                            params.centeredTextureMatrix
                        )
                    }
                    else -> {}
                }
            }
            else -> {
                SdkLogger.warning(TAG, "Unhandled scale type - $scaleType")
            }
        }
    }

    fun draw(
        texture: Int,
        renderTarget: Int,
        flipVertical: Boolean,
        params: DecodeParams
    ) {
        // The order is clear, then background, then frame; drawn in another order, the background
        // would cover the video.
        BnBGLUtils.frameViewportClear(renderTarget, drawWidth, drawHeight)
        drawBackground(texture, renderTarget, flipVertical, params)
        texDrawer.draw(flipVertical, texture, params.vertexMatrix, params.textureMatrix)
    }

    override fun release() {
        texDrawer.release()
        if (blurDrawerDelegate.isInitialized()) {
            blurDrawer.release()
        }
    }

    companion object {
        private const val TAG = "GlDrawVideoFrame"
    }
}
