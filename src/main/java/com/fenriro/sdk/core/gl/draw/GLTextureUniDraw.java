/*
 * Draws a 2D or external OES texture through one of two programs that share a vertex shader and a
 * fragment body and differ only in the sampler type. The programs are built by glInit, or on the
 * first draw if glInit was not called, and each call picks one by its externalTexture flag. Both
 * public entry points lead to the private draw. draw covers the screen with the identity vertex
 * matrix, while drawRect takes the caller's three-component vertices and a projection. A mask on
 * unit 1 multiplies the colour by its red channel. Passing 0 as the mask switches it off through a
 * uniform rather than a separate shader.
 */
package com.fenriro.sdk.core.gl.draw;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.fenriro.sdk.core.gl.BnBGLUtils;

import java.nio.FloatBuffer;

/**
 * Draws a 2D or external (OES) texture, optionally through an alpha mask texture (0 for none):
 * full frame with {@link #draw}, or into a rectangle of pixel vertices with {@link #drawRect}.
 */
public class GLTextureUniDraw {
    private static final String VERTEX_SHADER =
            "uniform mat4 uVertexMatrix;\n" +
            "uniform mat4 uTextureMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "varying vec2 vMaskCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uVertexMatrix * aPosition;\n" +
            "  vTexCoord = (uTextureMatrix * aTexCoord).xy;\n" +
            "  vMaskCoord = aTexCoord.xy;\n" +
            "}\n";
    /**
     * The mask is sampled with the untransformed coordinate and y flipped, so it stays fixed to
     * the quad while uTextureMatrix moves the source. With uUseMask 0 the alpha is 1; with 1 it is
     * the mask's red value. Every channel, alpha included, is multiplied by it.
     */
    private static final String FRAGMENT_BODY =
            "varying vec2 vTexCoord;\n" +
            "varying vec2 vMaskCoord;\n" +
            "uniform sampler2D uMask;\n" +
            "uniform float uUseMask;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(uTexture, vTexCoord);\n" +
            "  float alpha = mix(1.0, texture2D(uMask, vec2(vMaskCoord.x, 1.0 - vMaskCoord.y)).r, uUseMask);\n" +
            "  gl_FragColor = color * alpha;\n" +
            "}\n";
    /**
     * Each variant puts its own uTexture declaration in front of the shared body, which does not
     * declare it. The external variant also adds the extension line.
     */
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\nuniform sampler2D uTexture;\n" + FRAGMENT_BODY;
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n" +
            "uniform samplerExternalOES uTexture;\n" + FRAGMENT_BODY;

    /**
     * Index 0 holds the 2D program and index 1 the external one; both are null until glInit runs.
     */
    private final Program[] programs = new Program[2];

    /**
     * Handle and locations of one compiled variant, looked up once when it is built.
     */
    private static final class Program {
        final int handle;
        final int position;
        final int texCoord;
        final int vertexMatrix;
        final int textureMatrix;
        final int texture;
        final int mask;
        final int useMask;

        Program(boolean external) {
            handle = BnBGLUtils.loadProgram(VERTEX_SHADER, external ? FRAGMENT_SHADER_EXT : FRAGMENT_SHADER_2D);
            position = GLES20.glGetAttribLocation(handle, "aPosition");
            texCoord = GLES20.glGetAttribLocation(handle, "aTexCoord");
            vertexMatrix = GLES20.glGetUniformLocation(handle, "uVertexMatrix");
            textureMatrix = GLES20.glGetUniformLocation(handle, "uTextureMatrix");
            texture = GLES20.glGetUniformLocation(handle, "uTexture");
            mask = GLES20.glGetUniformLocation(handle, "uMask");
            useMask = GLES20.glGetUniformLocation(handle, "uUseMask");
        }
    }

    /**
     * Builds the shader programs; needs a current GL context.
     */
    public void glInit() {
        // Both variants are compiled together, so a current context is needed even if only one
        // kind of texture is ever drawn.
        programs[0] = new Program(false);
        programs[1] = new Program(true);
    }

    public void draw(boolean externalTexture, boolean flipVertical, int texture, int maskTexture, @Nullable float[] textureMatrix) {
        // The full-screen quad has two coordinates per vertex and needs no projection; a null
        // textureMatrix becomes the identity.
        draw(GLDrawTextureRGB.QUAD_VERTICES, 2, BnBGLUtils.identityMatrix,
                textureMatrix != null ? textureMatrix : BnBGLUtils.identityMatrix,
                externalTexture, flipVertical, texture, maskTexture);
    }

    /**
     * @param vertexBuffer four (x, y, z) corners in pixels, mapped by {@code projectionMatrix}
     */
    public void drawRect(FloatBuffer vertexBuffer, float[] projectionMatrix, float[] textureMatrix,
                         boolean externalTexture, boolean flipVertical, int texture, int maskTexture) {
        // Vertices here have three components. The texture coordinates are still the shared quad
        // ones, so the four corners must come in the same order as QUAD_VERTICES.
        draw(vertexBuffer, 3, projectionMatrix, textureMatrix, externalTexture, flipVertical, texture, maskTexture);
    }

    private void draw(FloatBuffer vertices, int vertexSize, float[] vertexMatrix, float[] textureMatrix,
                      boolean externalTexture, boolean flipVertical, int texture, int maskTexture) {
        // Only slot 0 is checked, because glInit fills both slots together.
        if (programs[0] == null) {
            glInit();
        }
        Program program = programs[externalTexture ? 1 : 0];
        GLES20.glUseProgram(program.handle);
        BnBGLUtils.setupSampler(0, program.texture, texture, externalTexture);
        // The mask sampler is set on unit 1 even when maskTexture is 0; uUseMask of 0 then cancels
        // its effect.
        BnBGLUtils.setupSampler(1, program.mask, maskTexture, false);
        GLES20.glUniform1f(program.useMask, maskTexture != 0 ? 1f : 0f);
        GLES20.glUniformMatrix4fv(program.vertexMatrix, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(program.textureMatrix, 1, false, textureMatrix, 0);
        GLES20.glEnableVertexAttribArray(program.position);
        GLES20.glVertexAttribPointer(program.position, vertexSize, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(program.texCoord);
        GLES20.glVertexAttribPointer(program.texCoord, 2, GLES20.GL_FLOAT, false, 0,
                flipVertical ? GLDrawTextureRGB.QUAD_TEX_COORDS_FLIPPED : GLDrawTextureRGB.QUAD_TEX_COORDS);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(program.position);
        GLES20.glDisableVertexAttribArray(program.texCoord);
        // The active unit goes back to 0 and the program is unbound, so later GL code starts from
        // the defaults.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }

    /**
     * Deletes each program built so far and skips slots that are still empty.
     */
    public void release() {
        for (Program program : programs) {
            if (program != null) {
                GLES20.glDeleteProgram(program.handle);
            }
        }
    }
}
