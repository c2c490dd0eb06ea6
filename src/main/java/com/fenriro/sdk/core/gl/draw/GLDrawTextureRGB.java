/*
 * Compiles one shader program at construction, with a 2D or external OES sampler chosen once by
 * the flag, and draws a full-viewport quad with it on each draw call. The shorter draw overloads
 * all end in the four-argument one, which is given no flip and the identity matrices from
 * BnBGLUtils. The quad buffers are package-visible and are also read by GLDrawerLUTOrDefault and
 * GLTextureUniDraw. Construction, draw and release all need a current GL context.
 */
package com.fenriro.sdk.core.gl.draw;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.fenriro.sdk.core.gl.BnBGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an RGB(A) texture (2D or external OES) over the whole current viewport, optionally
 * flipped vertically and transformed by vertex and texture matrices.
 */
public class GLDrawTextureRGB {
    /**
     * Texture coordinates pass through uTextureMatrix before sampling, so a SurfaceTexture
     * transform or a crop applies without new geometry, and positions pass through uVertexMatrix.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uVertexMatrix;\n" +
            "uniform mat4 uTextureMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uVertexMatrix * aPosition;\n" +
            "  vTexCoord = (uTextureMatrix * aTexCoord).xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";
    /**
     * The external variant needs the OES extension directive and a samplerExternalOES; apart from
     * these it matches the 2D shader.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    /**
     * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right)
     * spanning clip space from -1 to 1.
     */
    static final FloatBuffer QUAD_VERTICES = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    static final FloatBuffer QUAD_TEX_COORDS = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);
    /**
     * The same corner order as QUAD_TEX_COORDS with y swapped (0 becomes 1 and 1 becomes 0), which
     * turns the image upside down.
     */
    static final FloatBuffer QUAD_TEX_COORDS_FLIPPED = floatBuffer(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f);

    private final boolean externalTexture;
    private final int program;
    private final int attributePosition;
    private final int attributeTexCoord;
    private final int uniformVertexMatrix;
    private final int uniformTextureMatrix;
    private final int uniformTexture;

    public GLDrawTextureRGB(boolean externalTexture) {
        this.externalTexture = externalTexture;
        // Attribute and uniform locations are looked up once here and reused by every draw, so
        // they must match the names in the shader strings.
        program = BnBGLUtils.loadProgram(VERTEX_SHADER, externalTexture ? FRAGMENT_SHADER_EXT : FRAGMENT_SHADER_2D);
        attributePosition = GLES20.glGetAttribLocation(program, "aPosition");
        attributeTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        uniformVertexMatrix = GLES20.glGetUniformLocation(program, "uVertexMatrix");
        uniformTextureMatrix = GLES20.glGetUniformLocation(program, "uTextureMatrix");
        uniformTexture = GLES20.glGetUniformLocation(program, "uTexture");
    }

    /**
     * The buffer is direct and in native order at 4 bytes per float, for example 32 bytes for 8
     * values. The rewind puts its position back at 0, so GL reads from the first value.
     */
    static FloatBuffer floatBuffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).rewind();
        return buffer;
    }

    public void draw(int texture) {
        draw(false, texture);
    }

    public void draw(boolean flipVertical, int texture) {
        draw(flipVertical, texture, BnBGLUtils.identityMatrix, BnBGLUtils.identityMatrix);
    }

    public void draw(boolean flipVertical, int texture, float[] vertexMatrix, float[] textureMatrix) {
        GLES20.glUseProgram(program);
        // The source texture goes on unit 0. Its sampler type comes from the constructor flag, so
        // a texture of the other kind does not match this program.
        BnBGLUtils.setupSampler(0, uniformTexture, texture, externalTexture);
        GLES20.glUniformMatrix4fv(uniformVertexMatrix, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(uniformTextureMatrix, 1, false, textureMatrix, 0);
        GLES20.glEnableVertexAttribArray(attributePosition);
        GLES20.glVertexAttribPointer(attributePosition, 2, GLES20.GL_FLOAT, false, 0, QUAD_VERTICES);
        GLES20.glEnableVertexAttribArray(attributeTexCoord);
        // Both attributes take two floats per vertex with a stride of 0. Four vertices drawn as a
        // strip give the two triangles of the quad.
        GLES20.glVertexAttribPointer(attributeTexCoord, 2, GLES20.GL_FLOAT, false, 0,
                flipVertical ? QUAD_TEX_COORDS_FLIPPED : QUAD_TEX_COORDS);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes, the texture binding and the program are cleared after the draw, so GL code
        // that runs later does not inherit them.
        GLES20.glDisableVertexAttribArray(attributePosition);
        GLES20.glDisableVertexAttribArray(attributeTexCoord);
        GLES20.glBindTexture(externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Deletes only the program; the texture passed to draw belongs to the caller.
     */
    public void release() {
        GLES20.glDeleteProgram(program);
    }
}
