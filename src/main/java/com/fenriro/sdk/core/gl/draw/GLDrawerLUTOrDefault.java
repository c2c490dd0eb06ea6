/*
 * Applies a 3D colour look-up table to a 2D texture with a GLSL ES 3.00 program, and falls back to
 * a plain GLDrawTextureRGB draw while no table is loaded. loadFromPath decodes the image, checks
 * its size with LutUtils.getLutSide, packs it into RGB bytes and uploads it as a 3D texture. The
 * program is built when the first valid table loads. draw chooses its path by whether lutTexture
 * is 0 and reads the intensity on each call, so the intensity can change between frames. The
 * fallback drawer compiles its program when this object is constructed, so construction already
 * needs a GL context.
 */
package com.fenriro.sdk.core.gl.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;

import androidx.annotation.Nullable;

import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.lut.LutUtils;

/**
 * Draws a texture through the color look-up table loaded by {@link #loadFromPath}, mixed with the
 * original color by the intensity; without a table it draws the texture as it is.
 */
public class GLDrawerLUTOrDefault {
    private static final String TAG = "GLDrawerLUTOrDefault";
    private static final String VERTEX_SHADER =
            "#version 300 es\n" +
            "in vec4 aPosition;\n" +
            "in vec2 aTexCoord;\n" +
            "out vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    /**
     * uIntensity mixes the source colour with the table colour: 0 keeps the source and 1 gives the
     * table colour. The source alpha is passed through unchanged.
     */
    private static final String FRAGMENT_SHADER =
            "#version 300 es\n" +
            "precision mediump float;\n" +
            "precision lowp sampler3D;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform sampler3D uLut;\n" +
            "uniform float uIntensity;\n" +
            "uniform vec2 uLutScaleOffset;\n" +
            "in vec2 vTexCoord;\n" +
            "out vec4 fragColor;\n" +
            "void main() {\n" +
            "  vec4 color = texture(uTexture, vTexCoord);\n" +
            "  vec3 mapped = texture(uLut, color.rgb * uLutScaleOffset.x + uLutScaleOffset.y).rgb;\n" +
            "  fragColor = vec4(mix(color.rgb, mapped, uIntensity), color.a);\n" +
            "}\n";

    private final GLDrawTextureRGB defaultDrawer = new GLDrawTextureRGB(false);
    private int program;
    /**
     * 0 means no table is loaded; draw and releaseLut both test for it.
     */
    private int lutTexture;
    /**
     * Texels per axis of the loaded table, for example 64 for a 512x512 image.
     */
    private int lutSide;
    private float intensity = 1f;

    /**
     * Loads the table image at {@code path}; null or an unreadable image draws without a table.
     */
    public void loadFromPath(@Nullable String path) {
        // The old table is dropped first, so a load that fails leaves draw on the plain path
        // rather than on the previous table.
        releaseLut();
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            return;
        }
        // A size that does not hold a whole cube of tiles gives 0. For example, 512x512 gives 64,
        // while 500x500 rounds to 63, and 63 cubed is 250047, not 250000, so it gives 0.
        lutSide = LutUtils.getLutSide(bitmap.getWidth(), bitmap.getHeight());
        if (lutSide == 0) {
            SdkLogger.INSTANCE.warning(TAG, "Invalid LUT size of " + path, null);
            return;
        }
        lutTexture = LutUtils.loadLUTTexture(LutUtils.packBitmapTo3ChBuffer(bitmap), bitmap.getWidth(), bitmap.getHeight());
        // The program is kept across table reloads and is compiled only once.
        if (program == 0) {
            program = BnBGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
    }

    public void setLutIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void draw(boolean flipVertical, int texture) {
        if (lutTexture == 0) {
            defaultDrawer.draw(flipVertical, texture);
            return;
        }
        GLES20.glUseProgram(program);
        // Locations are looked up by name on each draw. The source is bound on unit 0 as a plain
        // 2D texture, to match the sampler2D in the shader.
        BnBGLUtils.setupSampler(0, GLES20.glGetUniformLocation(program, "uTexture"), texture, false);
        // The table goes on unit 1 so that it does not replace the source bound on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, lutTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uLut"), 1);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uIntensity"), intensity);
        // Samples at texel centres: scale (side - 1) / side, offset 0.5 / side.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uLutScaleOffset"), (lutSide - 1f) / lutSide, 0.5f / lutSide);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, GLDrawTextureRGB.QUAD_VERTICES);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0,
                flipVertical ? GLDrawTextureRGB.QUAD_TEX_COORDS_FLIPPED : GLDrawTextureRGB.QUAD_TEX_COORDS);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // The 3D texture is unbound from unit 1 and the active unit goes back to 0, so later code
        // that binds textures without choosing a unit still uses unit 0.
        GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }

    private void releaseLut() {
        if (lutTexture != 0) {
            BnBGLUtils.deleteTextures(lutTexture);
            lutTexture = 0;
        }
    }

    /**
     * Frees the table, the fallback drawer and this program. Setting lutTexture and program to 0
     * keeps a second call from deleting them again.
     */
    public void release() {
        releaseLut();
        defaultDrawer.release();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
