/*
 * Renders one direction of a separable blur as a full-screen quad whose fragment shader sums
 * weighted pairs of samples taken at ±offset along u_texelSize. Construction compiles the program,
 * with an OES sampler when externalTexture is set, looks up attribute and uniform locations, and
 * uploads three vertex buffers: positions, texture coordinates and vertically swapped texture
 * coordinates. draw binds all of this, sets the uniforms and draws, then disables the attributes
 * and unbinds the program and the array buffer. Construction and every call issue GLES20 commands,
 * so a current GL context is needed.
 */
package com.fenriro.sdk.core.gl.draw

import android.opengl.GLES20
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.media.ReleasableObject

internal class GlDrawTextureBlurSinglePass(
    private val externalTexture: Boolean,
) : ReleasableObject {

    companion object {
        private const val DEPTH = 0.0F
        /**
         * Four corners in triangle-strip order at z = 0, three floats (12 bytes) per vertex.
         */
        private val RECTANGLE_VERTEX = floatArrayOf(
            -1.0f,  -1.0f,  DEPTH,
             1.0f,  -1.0f,  DEPTH,
            -1.0f,   1.0f,  DEPTH,
             1.0f,   1.0f,  DEPTH,
        )

        /**
         * Maps the bottom of the quad to t = 1, while the swapped set below maps it to t = 0, so
         * choosing one or the other flips the image vertically.
         */
        private val RECTANGLE_TEXTURE = floatArrayOf(
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
        )
        private val RECTANGLE_TEXTURE_SWAP = floatArrayOf(
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
        )

        /**
         * Texture coordinates are extended to (s, t, 0, 1), transformed by u_textureMatrix, and
         * only xy is kept.
         */
        private const val VERTEX_SHADER = """
            uniform mat4 u_textureMatrix;
            uniform mat4 u_vertexMatrix;
        
            attribute vec4 a_position;
            attribute vec2 a_texCoord;
        
            varying vec2 v_texCoord;
        
            void main() {
               gl_Position = u_vertexMatrix * a_position;
               vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);
               v_texCoord = (u_textureMatrix * texCoord).xy;
            }
        """
    }

    /**
     * Each step adds both the +offset and the −offset sample with one weight, so a zero offset
     * counts the centre texel twice. MAX_STEP_COUNT bounds the uniform arrays.
     */
    private val fragmentShader =  """
        ${if (externalTexture) "#extension GL_OES_EGL_image_external : require" else ""}
        precision mediump float;
    
        const int MAX_STEP_COUNT = 16;

        varying vec2 v_texCoord;

        uniform ${if (externalTexture) "samplerExternalOES" else "sampler2D"} s_baseMap;
    
        uniform vec2 u_texelSize;
        uniform int u_stepCount;
        uniform float u_weights[MAX_STEP_COUNT];
        uniform float u_offsets[MAX_STEP_COUNT];

        void main() {
            vec4 color = vec4(0.0);
            for(int i = 0; i < u_stepCount; i++) {
                vec2 offset = u_offsets[i] * u_texelSize;
                vec4 texColor = texture2D(s_baseMap, v_texCoord + offset) + texture2D(s_baseMap, v_texCoord - offset);
                color += u_weights[i] * texColor;
            }
            gl_FragColor = color;
        }
    """

    private val programHandle = BnBGLUtils.loadProgram(VERTEX_SHADER, fragmentShader)
    private val attributePosition = GLES20.glGetAttribLocation(programHandle, "a_position")
    private val attributeTextureCoord = GLES20.glGetAttribLocation(programHandle, "a_texCoord")

    private val uniformSampler = GLES20.glGetUniformLocation(programHandle, "s_baseMap")
    private val uniformVertexMatrix = GLES20.glGetUniformLocation(programHandle, "u_vertexMatrix")
    private val uniformTextureMatrix = GLES20.glGetUniformLocation(programHandle, "u_textureMatrix")

    private val uniformTexelSize = GLES20.glGetUniformLocation(programHandle, "u_texelSize")
    private val uniformStepCount = GLES20.glGetUniformLocation(programHandle, "u_stepCount")
    private val uniformWeights = GLES20.glGetUniformLocation(programHandle, "u_weights")
    private val uniformOffsets = GLES20.glGetUniformLocation(programHandle, "u_offsets")
    /**
     * Slot 0 holds positions, slot 1 normal texture coordinates and slot 2 swapped texture
     * coordinates.
     */
    private val vbo = IntArray(3)

    init {
        GLES20.glGenBuffers(3, vbo, 0)
        BnBGLUtils.loadBufferData(vbo[0], RECTANGLE_VERTEX)
        BnBGLUtils.loadBufferData(vbo[1], RECTANGLE_TEXTURE)
        BnBGLUtils.loadBufferData(vbo[2], RECTANGLE_TEXTURE_SWAP)
    }

    fun draw(
        texture: Int,
        texelSize: FloatArray,
        weights: FloatArray,
        offsets: FloatArray,
        flipVertical: Boolean = false,
        vertexMatrix: FloatArray = BnBGLUtils.getIdentityMatrix(),
        textureMatrix: FloatArray = BnBGLUtils.getIdentityMatrix(),
    ) {
        GLES20.glUseProgram(programHandle)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0])
        GLES20.glVertexAttribPointer(attributePosition, 3, GLES20.GL_FLOAT, false, 12, 0)
        GLES20.glEnableVertexAttribArray(attributePosition)
        // flipVertical selects the swapped coordinates; each entry is two floats, an 8-byte
        // stride.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, if (flipVertical) vbo[2] else vbo[1])
        GLES20.glVertexAttribPointer(attributeTextureCoord, 2, GLES20.GL_FLOAT, false, 8, 0)
        GLES20.glEnableVertexAttribArray(attributeTextureCoord)
        GLES20.glUniformMatrix4fv(uniformVertexMatrix, 1, false, vertexMatrix, 0)
        GLES20.glUniformMatrix4fv(uniformTextureMatrix, 1, false, textureMatrix, 0)
        BnBGLUtils.setupSampler(0, uniformSampler, texture, externalTexture)

        GLES20.glUniform2fv(uniformTexelSize, 1, texelSize, 0)

        // The step count comes from weights, so weights must hold at most 16 entries and offsets
        // at least as many.
        val stepCount = weights.size
        GLES20.glUniform1i(uniformStepCount, stepCount)
        GLES20.glUniform1fv(uniformWeights, stepCount, weights, 0)
        GLES20.glUniform1fv(uniformOffsets, stepCount, offsets, 0)

        // Four strip vertices make two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        // Disabling the attributes and unbinding afterwards keeps the next drawer from inheriting
        // this pass's state.
        GLES20.glDisableVertexAttribArray(attributePosition)
        GLES20.glDisableVertexAttribArray(attributeTextureCoord)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glUseProgram(0)
    }

    /**
     * Deletes the program and all three buffers; the instance cannot draw after this.
     */
    override fun release() {
        GLES20.glDeleteProgram(programHandle)
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
    }
}
