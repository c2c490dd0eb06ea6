/*
 * Draws one shader pass over the whole target. render binds the target framebuffer, draws a
 * two-triangle quad that samples the input texture, and then unbinds the program. The program and
 * all its locations are made once, in the constructor. An instance must therefore be built and
 * used on a thread with a current GL context, and release ends it. AdaptiveVisualEffectRenderer
 * adds the frame size through the setupRender hook.
 */
package com.fenriro.sdk.core.effects

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.gl.BnBGLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Renders a full-frame quad with one shader program: the input texture is bound as `iChannel0`,
 * the local time as `iTime`, the attributes `position` and `texCoord` get the quad. Subclasses
 * set their own uniforms in [setupRender].
 */
abstract class BaseRenderer(
    vertexShader: String,
    fragmentShader: String,
    protected val resolution: Size
) : EffectRenderer {

    protected val mProgramHandle: Int = BnBGLUtils.loadProgram(vertexShader, fragmentShader)
    /**
     * A name the shader lacks gives -1, and GL ignores glUniform calls on -1, so a shader may
     * leave out iTime or iResolution.
     */
    private val attributePosition = GLES20.glGetAttribLocation(mProgramHandle, "position")
    private val attributeTexCoord = GLES20.glGetAttribLocation(mProgramHandle, "texCoord")
    private val uniformTexture = GLES20.glGetUniformLocation(mProgramHandle, "iChannel0")
    private val uniformTime = GLES20.glGetUniformLocation(mProgramHandle, "iTime")

    protected open fun setupRender(timeSec: Float) {}

    override fun render(
        inputTexture: Int,
        targetFrameBuffer: Int,
        params: FloatBuffer?,
        timeLocal: Float,
        timeGlobal: Float
    ) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer)
        GLES20.glViewport(0, 0, resolution.width, resolution.height)
        GLES20.glUseProgram(mProgramHandle)
        BnBGLUtils.setupSampler(0, uniformTexture, inputTexture, false)
        GLES20.glUniform1f(uniformTime, timeLocal)
        // This must stay after glUseProgram, because glUniform writes to whichever program is
        // current.
        setupRender(timeLocal)
        GLES20.glEnableVertexAttribArray(attributePosition)
        GLES20.glVertexAttribPointer(attributePosition, 2, GLES20.GL_FLOAT, false, 0, QUAD_VERTICES)
        GLES20.glEnableVertexAttribArray(attributeTexCoord)
        GLES20.glVertexAttribPointer(attributeTexCoord, 2, GLES20.GL_FLOAT, false, 0, QUAD_TEX_COORDS)
        // Four vertices as a triangle strip: (-1,-1), (1,-1), (-1,1), (1,1) make two triangles
        // covering clip space. Each vertex pairs with the texture corner at the same index, e.g.
        // (1,1) with (1,1).
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // Disabling the arrays and unbinding the program leave no state behind for the next
        // renderer in the same context.
        GLES20.glDisableVertexAttribArray(attributePosition)
        GLES20.glDisableVertexAttribArray(attributeTexCoord)
        GLES20.glUseProgram(0)
    }

    override fun release() {
        GLES20.glDeleteProgram(mProgramHandle)
    }

    private companion object {
        /**
         * Four bytes per float. The buffer is direct and native-ordered so GL can read it as a
         * client vertex array, and it is rewound so reading starts at 0.
         */
        private fun floatBuffer(vararg values: Float): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                rewind()
            }

        /**
         * Shared by all instances and never written after creation.
         */
        private val QUAD_VERTICES = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        private val QUAD_TEX_COORDS = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
    }
}

/**
 * A visual effect shader that also gets the draw size as `iResolution`, so it adapts to any
 * frame size.
 */
open class AdaptiveVisualEffectRenderer(
    vertexShader: String,
    fragmentShader: String,
    drawSize: Size
) : BaseRenderer(vertexShader, fragmentShader, drawSize) {

    private val uniformResolution = GLES20.glGetUniformLocation(mProgramHandle, "iResolution")

    override fun setupRender(timeSec: Float) {
        GLES20.glUniform2f(uniformResolution, resolution.width.toFloat(), resolution.height.toFloat())
    }
}
