/*
 * Draws a quad covering the viewport from one interleaved client-side vertex array. draw points
 * both attributes into that array, issues a four-vertex triangle strip and disables the attributes
 * again. A program whose position and texture coordinate attributes sit at locations 0 and 1 must
 * be in use first.
 */
package com.fenriro.sdk.core.render.gl;

import android.opengl.GLES20;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A full-viewport quad: attribute 0 gets the position (x, y, z), attribute 1 the texture
 * coordinate.
 */
public class GLFrameSurfaceHandler implements Closeable {
    private static final float[] VERTICES = {
            // x, y, z, u, v
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f,
            -1f, 1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f, 1f,
    };
    /**
     * Five floats of four bytes each, so vertices are 20 bytes apart.
     */
    private static final int STRIDE = 5 * 4;

    private final FloatBuffer vertices = ByteBuffer.allocateDirect(VERTICES.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    public GLFrameSurfaceHandler() {
        vertices.put(VERTICES).rewind();
    }

    public void draw() {
        vertices.position(0);
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, STRIDE, vertices);
        GLES20.glEnableVertexAttribArray(0);
        // Starting at float 3 makes the second pointer begin at the first vertex's u; the stride
        // then steps to each next vertex's u.
        vertices.position(3);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, STRIDE, vertices);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(1);
        // Reset so the next draw starts from the same place.
        vertices.position(0);
    }

    @Override
    public void close() {
    }
}
