/*
 * Applies a 3D colour lookup table to each source frame on the GPU. Construction uploads the
 * packed LUT into a 3D texture, looks up the uniforms in the program that BaseRenderer builds from
 * the two shaders, and precomputes texel-centre scale and offset. setupRender then pushes those
 * values and the current intensity, and binds the LUT each frame. release frees the base resources
 * and the LUT texture.
 */
package com.fenriro.sdk.effects.ve.lut

import android.opengl.GLES20
import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.Intensive
import com.fenriro.sdk.core.effects.BaseRenderer
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.lut.LutUtils
import java.nio.ByteBuffer

class LUTRenderer(
    buffer: ByteBuffer,
    width: Int,
    height: Int,
    lutSide: Int,
    resolution: Size
): BaseRenderer(
    VERTEX_SHADER,
    FRAGMENT_SHADER,
    resolution
), Intensive {

    /**
     * Uniform locations are read from mProgramHandle; glGetUniformLocation returns -1 for a
     * uniform the shader does not use.
     */
    private val mUniformTexture: Int
    private val mUniformParams: Int
    private val mUniformIntensity: Int
    private val mLutTextureID: Int
    private val mLutScale: Float
    private val mLutOffset: Float
    /**
     * Blend weight between source and mapped colour; setIntensity stores any value without
     * clamping.
     */
    private var lutIntensity = 1f

    init {
        // The same buffer is passed to every renderer a LUTDrawable creates, so it is rewound for
        // the upload to start at position 0.
        buffer.rewind()
        mUniformTexture = GLES20.glGetUniformLocation(mProgramHandle, "tex_lut")
        mUniformParams = GLES20.glGetUniformLocation(mProgramHandle, "lut_sa")
        mUniformIntensity = GLES20.glGetUniformLocation(mProgramHandle, "intensityPercent")
        mLutTextureID = LutUtils.loadLUTTexture(buffer, width, height)
        // Scale and offset so that color coordinates sample LUT texel centers
        mLutScale = (lutSide.toFloat() - 1f) / lutSide.toFloat()
        // For lutSide 16, scale is 15/16 = 0.9375 and offset is 0.03125, so a colour of 0 maps to
        // 0.5/16 and a colour of 1 maps to 15.5/16, the centres of the first and last texels.
        mLutOffset = (0.5f / lutSide)

        BnBGLUtils.checkGlError(" Load LUT ")
    }

    /**
     * Deletes the LUT texture after the base cleanup; this needs the GL context the texture was
     * created in.
     */
    override fun release() {
        super.release()
        val buffers = IntArray(1)
        buffers[0] = mLutTextureID
        GLES20.glDeleteTextures(1, buffers, 0)
    }

    override fun setIntensity(intensity: Float) {
        lutIntensity = intensity
    }

    /**
     * Runs per frame, so intensity changes made through setIntensity take effect on the next draw.
     */
    public override fun setupRender(timeSec: Float) {
        GLES20.glUniform2f(mUniformParams, mLutScale, mLutOffset)
        GLES20.glUniform1f(mUniformIntensity, lutIntensity)

        // The LUT goes on texture unit 1, and tex_lut is set to the same index; the two must match
        // or the shader samples the wrong texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1)
        GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, mLutTextureID)
        GLES20.glUniform1i(mUniformTexture, 1)
    }

    private companion object {
        private const val VERTEX_SHADER =
            "#version 300 es                             \n" +
            "in vec3 position;                   \n" +
            "in vec2 texCoord;                   \n" +
            "out vec2 texCoordVarying;           \n" +
            "void main()                         \n" +
            "{                                   \n" +
            "gl_Position = vec4(position, 1.0);  \n" +
            "texCoordVarying = texCoord;         \n" +
            "}                                   \n"

        /**
         * Each output pixel mixes the source colour and its LUT-mapped colour linearly: intensity
         * 0 gives the source, 1 gives the mapped colour, 0.25 gives 75% source and 25% mapped.
         */
        private const val FRAGMENT_SHADER =
            "#version 300 es                                                                   \n" +
            "precision mediump float;                                                          \n" +
            "precision lowp sampler3D;                                                         \n" +
            "                                                                                  \n" +
            "uniform sampler3D tex_lut;                                                        \n" +
            "uniform sampler2D iChannel0;                                                      \n" +
            "                                                                                  \n" +
            "uniform vec2 lut_sa;                                                              \n" +
            "in vec2 texCoordVarying;                                                          \n" +
            "layout(location = 0) out vec4 F;                                                  \n" +
            "uniform float intensityPercent;                                                   \n" +
            "                                                                                  \n" +
            "void main() {                                                                     \n" +
            "   vec4 srcColor = texture(iChannel0, texCoordVarying);                           \n" +
            "   vec3 srcColorCoord = srcColor.rgb * lut_sa.x + lut_sa.y;                       \n" +
            "   vec4 mappedColor = texture(tex_lut, srcColorCoord).rgba;                       \n" +
            "   F = srcColor * (1.0 - intensityPercent) + mappedColor * intensityPercent;      \n" +
            "}                                                                                 \n"
    }
}
