/*
 * Draws one frame with its active effects through two offscreen framebuffers used in turn. Each
 * public draw method first puts the source into buffer 0: an external or video texture through
 * GlDrawVideoFrame, Y, U and V textures through its own shader, or a plain 2D texture.
 * applyEffects then renders each active effect from one buffer into the other, and drawResult
 * copies the final buffer into the caller's framebuffer. Effect renderers are created on first use
 * and cached by uuid until their effect is removed or the drawer is released. All methods issue GL
 * calls and need the GL context current on the calling thread.
 */
package com.fenriro.sdk.ve.render

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.Intensive
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB
import com.fenriro.sdk.core.media.ReleasableObject
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.gl.GlDrawVideoFrame
import com.fenriro.sdk.ve.media.DecodeParams
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Draws a video frame with the visual effects active at its time: the frame goes into an offscreen
 * buffer, each effect renders from one buffer into the other (AR masks through the mask
 * renderer), and the result is drawn into the render target within the viewport.
 */
class GLEffectsDrawer private constructor(
    private val maskRenderer: IMaskRenderer?,
    private val durationHelper: DurationHelper?,
    visualEffects: List<VisualTimedEffect>?,
    autoCutEffects: List<VisualTimedEffect>?,
    width: Int,
    height: Int,
    externalTexture: Boolean
) : ReleasableObject {

    /**
     * Called with an effect's uuid when creating its renderer throws. Nothing is cached then, so
     * creation is tried again, and may be reported again, on each frame in which the effect is
     * active.
     */
    fun interface ErrorListener {
        fun onError(effectId: UUID)
    }

    /**
     * Size of both offscreen buffers and of every renderer created here.
     */
    private val drawSize = Size(width, height)
    /**
     * List order is draw order: later effects render on top of earlier ones.
     */
    private var effects: List<VisualTimedEffect> = emptyList()
    /**
     * Mask effects handled by maskRenderer never get an entry here.
     */
    private val renderers = mutableMapOf<UUID, EffectRenderer>()
    private val buffers = arrayOf(RenderBuffer.prepareFrameBuffer(width, height), RenderBuffer.prepareFrameBuffer(width, height))
    private val frameDrawer = GlDrawVideoFrame(externalTexture, width, height)
    private val textureDrawer = GLDrawTextureRGB(false)
    /**
     * The shader is compiled on the first drawOnBuffers call only. Without thread safety the lazy
     * must be used on the GL thread, and release checks it so that nothing is compiled just to be
     * deleted.
     */
    private val yuvProgramLazy = lazy(LazyThreadSafetyMode.NONE) { BnBGLUtils.loadProgram(YUV_VERTEX, YUV_FRAGMENT) }
    private val yuvProgram by yuvProgramLazy
    private var errorListener: ErrorListener? = null
    /**
     * Passed on every frame to renderers that implement Intensive.
     */
    private var lutIntensity = 1f
    /**
     * When false, effects whose type is in OBJECT_TYPES are skipped.
     */
    private var drawObjects = true

    init {
        setEffects(visualEffects.orEmpty(), autoCutEffects.orEmpty())
    }

    fun setErrorListener(listener: ErrorListener?) {
        errorListener = listener
    }

    fun setEffectLoadingListener(listener: OnEffectLoadingListener?) {
        maskRenderer?.setEffectLoadingListener(listener)
    }

    /**
     * Auto cut effects are drawn first, under the others. Renderers of removed effects are freed.
     */
    fun setEffects(visualEffects: List<VisualTimedEffect>, autoCutEffects: List<VisualTimedEffect>) {
        // Effects that share a uuid across both lists share one cached renderer.
        effects = autoCutEffects + visualEffects
        val kept = effects.map { it.drawable.uuid }.toSet()
        // The keys to drop are copied into a list first, because removing entries while iterating
        // the live key set would throw.
        renderers.keys.filter { it !in kept }.forEach { renderers.remove(it)?.release() }
    }

    fun setEnableDrawObjects(enable: Boolean) {
        drawObjects = enable
    }

    fun setLutIntensity(intensity: Float) {
        lutIntensity = intensity
    }

    /**
     * Rebinds the default framebuffer so that no offscreen buffer stays bound.
     */
    fun onSurfaceDestroyed() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    fun drawExternalTexture(
        positionSec: Float,
        texture: Int,
        timeBundle: TimeBundle,
        viewport: GlViewport,
        params: DecodeParams,
        renderTarget: Int,
        flipVertical: Boolean
    ) {
        // The decoded frame lands in buffer 0, where applyEffects starts.
        frameDrawer.draw(texture, buffers[0].frameBufferId, false, params)
        drawResult(applyEffects(positionSec, timeBundle), viewport, renderTarget, flipVertical)
    }

    /**
     * Draws a frame held in Y, U and V textures (data is already loaded into them).
     */
    fun drawOnBuffers(
        positionSec: Float,
        params: DecodeParams,
        textures: IntArray,
        data: ByteBuffer,
        timeBundle: TimeBundle,
        viewport: GlViewport,
        renderTarget: Int,
        flipVertical: Boolean
    ) {
        BnBGLUtils.frameViewportClear(buffers[0].frameBufferId, drawSize.width, drawSize.height)
        GLES20.glUseProgram(yuvProgram)
        // Unit i is bound to the uniform named tex plus the i-th letter of "yuv" (texy, texu,
        // texv), so the array must list the Y, U and V textures in that order.
        textures.forEachIndexed { i, tex ->
            BnBGLUtils.setupSampler(i, GLES20.glGetUniformLocation(yuvProgram, "tex${"yuv"[i]}"), tex, false)
        }
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(yuvProgram, "vertexMatrix"), 1, false, params.vertexMatrix, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(yuvProgram, "textureMatrix"), 1, false, params.textureMatrix, 0)
        val position = GLES20.glGetAttribLocation(yuvProgram, "position")
        GLES20.glEnableVertexAttribArray(position)
        // QUAD is drawn as a triangle strip of four vertices covering the whole of clip space.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glUseProgram(0)
        drawResult(applyEffects(positionSec, timeBundle), viewport, renderTarget, flipVertical)
    }

    /**
     * Draws a plain 2D texture, e.g. a picture of a slide show.
     */
    fun drawTexture(
        positionSec: Float,
        texture: Int,
        timeBundle: TimeBundle,
        viewport: GlViewport,
        vertexMatrix: FloatArray,
        textureMatrix: FloatArray,
        renderTarget: Int,
        flipVertical: Boolean
    ) {
        BnBGLUtils.frameViewportClear(buffers[0].frameBufferId, drawSize.width, drawSize.height)
        textureDrawer.draw(false, texture, vertexMatrix, textureMatrix)
        drawResult(applyEffects(positionSec, timeBundle), viewport, renderTarget, flipVertical)
    }

    /**
     * Returns the index of the buffer holding the result.
     */
    private fun applyEffects(positionSec: Float, timeBundle: TimeBundle): Int {
        var current = 0
        // Ping-pong: each effect reads buffer current and writes the other one. With two active
        // effects, the result is in buffer 0; with one, in buffer 1; with none, the source in
        // buffer 0 is shown unchanged.
        effects.filter { it.isIncludesIn(timeBundle) && (drawObjects || it.drawable.type !in OBJECT_TYPES) }.forEach { effect ->
            val target = buffers[1 - current]
            BnBGLUtils.frameViewportClear(target.frameBufferId, drawSize.width, drawSize.height)
            // Effect-local time; startTotal is in milliseconds, so at positionSec 5.0 an effect
            // with startTotal 3500 sees 1.5.
            val localSec = positionSec - effect.startTotal / 1000f
            val drawable = effect.drawable
            val maskPath = (drawable as? VisualMaskEffectDrawable)?.effectUri?.path
            // Without a mask renderer, as in slide shows, mask effects go through a regular
            // renderer instead.
            if (maskPath != null && maskRenderer != null) {
                maskRenderer.render(maskPath, buffers[current].textureId, target.frameBufferId, localSec)
            } else {
                // The lookup is by uuid; a failed creation reports the error and skips the effect
                // with current unchanged, so the frame passes through as it was.
                val renderer = renderers[drawable.uuid] ?: runCatching { drawable.createEffectRenderer(drawSize) }
                    .onFailure { errorListener?.onError(drawable.uuid) }
                    .getOrNull()?.also { renderers[drawable.uuid] = it } ?: return@forEach
                (renderer as? Intensive)?.setIntensity(lutIntensity)
                // Gets both the effect-local time and the overall position.
                renderer.render(buffers[current].textureId, target.frameBufferId, drawable.renderParamsProvider.renderParams, localSec, positionSec)
            }
            // The result of this effect becomes the input of the next.
            current = 1 - current
        }
        return current
    }

    private fun drawResult(bufferIndex: Int, viewport: GlViewport, renderTarget: Int, flipVertical: Boolean) {
        // renderTarget 0 targets the default framebuffer, which the viewport then crops.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget)
        GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height)
        textureDrawer.draw(flipVertical, buffers[bufferIndex].textureId)
    }

    override fun release() {
        // Frees cached renderers, both framebuffers and the drawers; the mask renderer is not
        // released here.
        renderers.values.forEach { it.release() }
        renderers.clear()
        buffers.forEach { it.release() }
        frameDrawer.release()
        textureDrawer.release()
        if (yuvProgramLazy.isInitialized()) GLES20.glDeleteProgram(yuvProgram)
    }

    companion object {
        /**
         * Stickers, blur, text and captions.
         */
        private val OBJECT_TYPES = setOf(2, 6, 7, 10)

        /**
         * Four vertices of two floats each take 32 bytes; the buffer is direct and in native order
         * as GL requires, and rewound so reading starts at the first vertex.
         */
        private val QUAD = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)).apply { rewind() }

        /**
         * Maps clip position to texture coordinates with y flipped, so (-1, -1) becomes (0, 1) and
         * (1, 1) becomes (1, 0), before textureMatrix applies.
         */
        private const val YUV_VERTEX = """
            attribute vec2 position;
            uniform mat4 vertexMatrix;
            uniform mat4 textureMatrix;
            varying vec2 uv;
            void main() {
                gl_Position = vertexMatrix * vec4(position, 0.0, 1.0);
                uv = (textureMatrix * vec4((position.x + 1.0) * 0.5, (1.0 - position.y) * 0.5, 0.0, 1.0)).xy;
            }"""

        /**
         * Each plane is a luminance texture read through .r; the chroma values are centred by
         * subtracting 0.5 before the YUV to RGB mix.
         */
        private const val YUV_FRAGMENT = """
            precision mediump float;
            varying vec2 uv;
            uniform sampler2D texy;
            uniform sampler2D texu;
            uniform sampler2D texv;
            void main() {
                float y = texture2D(texy, uv).r;
                float u = texture2D(texu, uv).r - 0.5;
                float v = texture2D(texv, uv).r - 0.5;
                gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);
            }"""

        /**
         * Builds a drawer that sends mask effects to the given mask renderer.
         */
        @JvmStatic
        fun getEffectsDrawer(
            maskRenderer: IMaskRenderer,
            durationHelper: DurationHelper,
            visualEffects: List<VisualTimedEffect>?,
            autoCutEffects: List<VisualTimedEffect>?,
            width: Int,
            height: Int,
            externalTexture: Boolean
        ) = GLEffectsDrawer(maskRenderer, durationHelper, visualEffects, autoCutEffects, width, height, externalTexture)

        /**
         * Builds a drawer for 2D pictures, with no mask renderer and no duration helper, so mask
         * effects fall back to regular renderers.
         */
        @JvmStatic
        fun getEffectsDrawerForSlideShow(
            visualEffects: List<VisualTimedEffect>,
            autoCutEffects: List<VisualTimedEffect>,
            width: Int,
            height: Int
        ) = GLEffectsDrawer(null, null, visualEffects, autoCutEffects, width, height, false)
    }
}
