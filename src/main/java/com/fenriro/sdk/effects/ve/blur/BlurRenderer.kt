/*
 * An ObjectRenderer whose fragment shader pixelates the frame. The mask bitmap, uploaded lazily,
 * is sampled as iChannel0 for its alpha, and the current frame is bound to texture unit 1 as
 * frame.
 */
package com.fenriro.sdk.effects.ve.blur

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Size
import com.fenriro.sdk.effects.ve.`object`.ObjectRenderer

/**
 * Inside the quad, where the mask bitmap is opaque, the frame is replaced by squares of squareSize
 * pixels, each the frame's colour at its centre.
 */
class BlurRenderer(
    private val maskBitmap: Bitmap,
    private val squareSize: Int,
    drawSize: Size,
    private val maskVersion: () -> Int
) : ObjectRenderer(drawSize, BLUR_FRAGMENT_SHADER) {

    /**
     * Uniform locations are looked up once, from the program ObjectRenderer built with this
     * shader.
     */
    private val uniformFrame = GLES20.glGetUniformLocation(objectProgram, "frame")
    private val uniformResolution = GLES20.glGetUniformLocation(objectProgram, "resolution")
    private val uniformSquare = GLES20.glGetUniformLocation(objectProgram, "square")
    /**
     * Starts as null so the first updateTexture uploads whatever version the drawable reports.
     */
    private var uploadedVersion: Int? = null

    /**
     * The mask is uploaded on the first draw and again after each reload request.
     */
    override fun updateTexture(timeSec: Float) {
        val version = maskVersion()
        if (version != uploadedVersion) {
            // Uploads into the texture currently bound to GL_TEXTURE_2D.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, maskBitmap, 0)
            uploadedVersion = version
        }
    }

    override fun setupObject(inputTexture: Int) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture)
        GLES20.glUniform1i(uniformFrame, 1)
        GLES20.glUniform2f(uniformResolution, resolution.width.toFloat(), resolution.height.toFloat())
        // At least 1, because the shader divides by it.
        GLES20.glUniform1f(uniformSquare, squareSize.coerceAtLeast(1).toFloat())
        // Unit 0 is made active again so later binds go to it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    }

    private companion object {
        /**
         * Each fragment samples the frame at the centre of its square; square 10 and x = 23 give
         * (2 + 0.5) × 10 = 25, divided by resolution. The output is multiplied by the mask alpha,
         * so it is transparent outside the mask.
         */
        private const val BLUR_FRAGMENT_SHADER = """#version 300 es
    precision mediump float;

    in vec2 v_texCoord;
    uniform sampler2D iChannel0;
    uniform sampler2D frame;
    uniform vec2 resolution;
    uniform float square;

    out vec4 frag_color;

    void main()
    {
        vec2 cell = (floor(gl_FragCoord.xy/square)+0.5)*square/resolution;
        float mask = texture(iChannel0, v_texCoord).a;
        frag_color = vec4(texture(frame, cell).rgb, 1.)*mask;
    }
"""
    }
}
