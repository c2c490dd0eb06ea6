/*
 * Blurs a texture by running separable Gaussian passes through a chain of ever smaller offscreen
 * render buffers, then stretches the last result into the caller's framebuffer at drawWidth by
 * drawHeight. draw derives a number of downscale levels and a cached kernel from blurPercent. Each
 * level renders a horizontal pass and then a vertical pass, and getBuffer lazily allocates the
 * buffer for each pass at the right reduced size. The first pass reads the input texture, which
 * may be external OES, and every later pass reads the previous buffer. GL objects stay allocated
 * until release is called.
 */
package com.fenriro.sdk.core.gl.draw

import android.opengl.GLES20
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.media.ReleasableObject
import kotlin.math.ceil
import kotlin.math.pow
import kotlin.math.roundToInt

internal class GlDrawTextureBlur(
    externalTexture: Boolean,
    private val drawWidth: Int,
    private val drawHeight: Int,
) : ReleasableObject {
    companion object {
        /**
         * Each 0.2 of blurPercent adds one downscale level, and the reciprocal caps the number of
         * levels.
         */
        private const val BLUR_DOWNSCALE_STEP_COUNT = 0.2F
        /**
         * Shared by all instances and keyed by kernel size; a failed generation is not stored, so
         * it is retried on the next draw.
         */
        private val cachedGaussianKernels = mutableMapOf<Int, GaussianBlurComputation.Result>()

        private val MAX_DOWNSCALES_COUNT = ceil(1 / BLUR_DOWNSCALE_STEP_COUNT).toInt()
    }

    /**
     * With an external texture the OES drawer comes first and the 2D drawer last; otherwise the
     * single 2D drawer serves as both first and last.
     */
    private val drawers = listOfNotNull(
        if (externalTexture) GlDrawTextureBlurSinglePass(externalTexture) else null,
        GlDrawTextureBlurSinglePass(false)
    )

    private val defaultDrawer = GLDrawTextureRGB(false)
    /**
     * Two slots per level, one for the horizontal pass and one for the vertical pass.
     */
    private val renderBuffers = arrayOfNulls<RenderBuffer>(MAX_DOWNSCALES_COUNT * 2)
    private val texelSize = FloatArray(2)

    /**
     * For blurPercent 0.5 the remainder goes 0.3 then 0.1, so the count is 3. The 0.01 threshold
     * absorbs float error, so 0.4 gives 2 rather than 3. A blurPercent of 0 or less gives 1.
     */
    private fun computeDownscalesCount(blurPercent: Float): Int {
        var count = 1
        var fixedBlurPercent = blurPercent
        fixedBlurPercent -= BLUR_DOWNSCALE_STEP_COUNT
        while (fixedBlurPercent > 0.01) {
            count++
            fixedBlurPercent -= BLUR_DOWNSCALE_STEP_COUNT
        }

        return count.coerceAtMost(MAX_DOWNSCALES_COUNT)
    }

    /**
     * The sigma input is 16 × blurPercent rounded and at least 1; for example 0.5 gives 8. A null
     * result makes draw return without drawing anything.
     */
    private fun getGaussianKernel(
        blurPercent: Float,
    ): GaussianBlurComputation.Result? {
        val kernelSize =
            GaussianBlurComputation.computeKernelSize((16F * blurPercent).roundToInt().coerceAtLeast(1))
        if (!cachedGaussianKernels.containsKey(kernelSize)) {
            val kernelWeightsAndOffsets =
                GaussianBlurComputation.generateGaussKernelWeightsAndOffsets(kernelSize)
            if (kernelWeightsAndOffsets == null) {
                return null
            } else {
                cachedGaussianKernels[kernelSize] = kernelWeightsAndOffsets
            }
        }
        return cachedGaussianKernels[kernelSize]
    }

    fun draw(
        texture: Int,
        renderTarget: Int,
        blurPercent: Float,
        flipVertical: Boolean = false,
        vertexMatrix: FloatArray = BnBGLUtils.getIdentityMatrix(),
        textureMatrix: FloatArray = BnBGLUtils.getIdentityMatrix()
    ) {
        val passesCount = computeDownscalesCount(blurPercent)
        // compute weights and offsets for step
        val kernelWeightsAndOffsets = getGaussianKernel(blurPercent) ?: return

        // Two frames per level: even frames blur horizontally and odd frames blur vertically.
        val totalFrames = (passesCount) * 2
        for (frameIdx in 0 until totalFrames) {
            val target = getBuffer(frameIdx)
            BnBGLUtils.frameViewportClear(target.frameBufferId, target.width, target.height)
            val isVerticalBlur = frameIdx % 2 != 0
            // The texel step comes from the target buffer's size, and the unused axis is zeroed so
            // the shader samples along one axis only.
            texelSize[0] = if (isVerticalBlur) 0f else (1.0f / target.width)
            texelSize[1] = if (isVerticalBlur) (1.0f / target.height) else 0f
            // Only the first pass applies the flip and the caller's matrices; later passes read
            // buffers that are already oriented.
            if (frameIdx == 0) {
                drawers.first().draw(
                    texture, texelSize,
                    kernelWeightsAndOffsets.weights, kernelWeightsAndOffsets.offsets,
                    flipVertical, vertexMatrix, textureMatrix
                )
            } else {
                // Moving from a level's vertical frame to the next level's horizontal frame halves
                // the resolution, because the smaller target buffer does the downscaling.
                drawers.last().draw(
                    getBuffer(
                        frameIdx - 1
                    ).textureId, texelSize,
                    kernelWeightsAndOffsets.weights, kernelWeightsAndOffsets.offsets, false
                )
            }
        }
        // Upscales the final, smallest vertical-pass result into the caller's framebuffer at full
        // size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget)
        GLES20.glViewport(0, 0, drawWidth, drawHeight)
        defaultDrawer.draw(getBuffer(totalFrames - 1).textureId)
    }

    fun getBuffer(idx: Int): RenderBuffer {
        var buffer = renderBuffers[idx]
        // Frames 0 and 1 are at half size, frames 2 and 3 at quarter size, and so on; with
        // drawWidth 1080, index 3 gives a width of 270.
        val downscaleTimes = 2.0.pow(idx / 2 + 1).toInt()
        val texWidth = drawWidth / downscaleTimes
        val texHeight = drawHeight / downscaleTimes
        // A null buffer fails the first check, so each slot is allocated on first use and reused
        // after that, because the draw size is fixed.
        if (buffer?.width != texWidth || buffer.height != texHeight) {
            buffer?.release()
            buffer = RenderBuffer.prepareFrameBuffer(texWidth, texHeight)
            renderBuffers[idx] = buffer
        }
        return requireNotNull(renderBuffers[idx])
    }

    /**
     * Nulling the slots makes a later getBuffer allocate fresh buffers instead of reusing freed
     * ones.
     */
    override fun release() {
        val count = renderBuffers.size
        for (i in 0 until count) {
            renderBuffers[i]?.release()
            renderBuffers[i] = null
        }

        drawers.forEach { it.release() }
        defaultDrawer.release()
    }
}
