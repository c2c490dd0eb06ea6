package com.fenriro.sdk.effects.ve.`object`

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effects.BaseRenderer
import com.fenriro.sdk.core.gl.BnBGLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws the frame unchanged, then an object (sticker, text, blur) over it in the quad its render
 * params give: four corners in pixels from the top left, in the order top-left, top-right,
 * bottom-left, bottom-right. Without params only the frame is drawn.
 */
abstract class ObjectRenderer(
    drawSize: Size,
    objectFragmentShader: String
) : BaseRenderer(VERTEX_SHADER, COPY_FRAGMENT_SHADER, drawSize) {

    protected val objectProgram: Int = BnBGLUtils.loadProgram(VERTEX_SHADER, objectFragmentShader)
    private val objectPosition = GLES20.glGetAttribLocation(objectProgram, "position")
    private val objectTexCoord = GLES20.glGetAttribLocation(objectProgram, "texCoord")
    private val objectTexture = GLES20.glGetUniformLocation(objectProgram, "iChannel0")
    private val objectTextureId: Int = BnBGLUtils.createTextureObject()
    private val corners: FloatBuffer =
        ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

    /**
     * Called with the object's texture bound, to put the object's picture for this time into it.
     */
    protected abstract fun updateTexture(timeSec: Float)

    /**
     * Called with the object program in use, before the object is drawn.
     */
    protected open fun setupObject(inputTexture: Int) {}

    override fun render(
        inputTexture: Int,
        targetFrameBuffer: Int,
        params: FloatBuffer?,
        timeLocal: Float,
        timeGlobal: Float
    ) {
        super.render(inputTexture, targetFrameBuffer, params, timeLocal, timeGlobal)
        if (params == null || params.capacity() < 8) {
            return
        }
        // Pixels from the top left become clip space, whose y points up.
        for (i in 0 until 4) {
            corners.put(i * 2, params.get(i * 2) / resolution.width * 2f - 1f)
            corners.put(i * 2 + 1, 1f - params.get(i * 2 + 1) / resolution.height * 2f)
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer)
        GLES20.glUseProgram(objectProgram)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, objectTextureId)
        updateTexture(timeLocal)
        GLES20.glUniform1i(objectTexture, 0)
        setupObject(inputTexture)
        BnBGLUtils.setupBlend()
        GLES20.glEnableVertexAttribArray(objectPosition)
        GLES20.glVertexAttribPointer(objectPosition, 2, GLES20.GL_FLOAT, false, 0, corners)
        GLES20.glEnableVertexAttribArray(objectTexCoord)
        GLES20.glVertexAttribPointer(objectTexCoord, 2, GLES20.GL_FLOAT, false, 0, OBJECT_TEX_COORDS)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(objectPosition)
        GLES20.glDisableVertexAttribArray(objectTexCoord)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glUseProgram(0)
    }

    override fun release() {
        super.release()
        GLES20.glDeleteProgram(objectProgram)
        BnBGLUtils.deleteTextures(objectTextureId)
    }

    companion object {
        const val VERTEX_SHADER = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 v_texCoord;

    void main()
    {
        gl_Position = position;
        v_texCoord = texCoord;
    }
"""

        /**
         * The object's texture, premultiplied like Android bitmaps.
         */
        const val OBJECT_FRAGMENT_SHADER = """#version 300 es
    precision mediump float;

    in vec2 v_texCoord;
    uniform sampler2D iChannel0;

    out vec4 frag_color;

    void main()
    {
        frag_color = texture(iChannel0, v_texCoord);
    }
"""

        private const val COPY_FRAGMENT_SHADER = """#version 300 es
    precision mediump float;

    in vec2 v_texCoord;
    uniform sampler2D iChannel0;
    uniform float iTime;

    out vec4 frag_color;

    void main()
    {
        frag_color = texture(iChannel0, v_texCoord);
    }
"""

        /**
         * Bitmap rows run top to bottom, so its top-left corner is texture (0, 0).
         */
        private val OBJECT_TEX_COORDS: FloatBuffer =
            ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))
                rewind()
            }
    }
}
