/*
 * Owns one linked shader program built from vertex and fragment source. Callers look up uniform
 * locations, call use, and then set values. The glUniform setters act on whichever program is
 * current, not on this object, so use must come first.
 */
package com.fenriro.sdk.core.render.gl;

import android.opengl.GLES20;

import com.fenriro.sdk.core.gl.BnBGLUtils;

import java.io.Closeable;

/**
 * A shader program with uniform setters.
 */
public class GLShader implements Closeable {
    private final int program;

    public GLShader(String vertexShaderSource, String fragmentShaderSource) {
        program = BnBGLUtils.loadProgram(vertexShaderSource, fragmentShaderSource);
    }

    public void use() {
        GLES20.glUseProgram(program);
    }

    /**
     * Static because it clears whichever program is current.
     */
    public static void unuse() {
        GLES20.glUseProgram(0);
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    public void setUniform(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public void setUniformVec2(int location, float[] values, int offset) {
        // Sets one vec2 from values starting at offset; offset 2 reads values[2] and values[3].
        GLES20.glUniform2fv(location, 1, values, offset);
    }

    public void setUniformVec4(int location, float[] values, int offset) {
        GLES20.glUniform4fv(location, 1, values, offset);
    }

    /**
     * Binds {@code textureId} to texture unit {@code unit} for the sampler at {@code location}.
     */
    public void setUniformTexture(int location, int textureId, int unit) {
        BnBGLUtils.setupSampler(unit, location, textureId, false);
    }

    @Override
    public void close() {
        // Frees the program; calling use afterwards refers to a deleted object.
        GLES20.glDeleteProgram(program);
    }
}
