/*
 * Wraps one GL 2D texture, used in this order: generate it in the constructor, bind, allocate it
 * with setStorage, then fill it with setImageData from a CorePixelBuffer. Both setStorage and
 * setImageData act on the texture bound to GL_TEXTURE_2D, not on this object's id. The one-channel
 * path uses GL_R8 and GL_RED, which are OpenGL ES 3.0 formats.
 */
package com.fenriro.sdk.core.render.gl;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.fenriro.sdk.core.render.common.CorePixelBuffer;

import java.io.Closeable;

/**
 * A 2D texture of one (R8) or four (RGBA8) channels.
 */
public class GLTexture implements Closeable {
    private final int textureId;
    private int width;
    private int height;
    private int channels;

    public GLTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
    }

    public int getTextureId() {
        return textureId;
    }

    public void bind() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    public static void unbind() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private static int format(int channels) {
        // Any channel count other than 1 is treated as RGBA.
        return channels == 1 ? GLES30.GL_RED : GLES20.GL_RGBA;
    }

    /**
     * Allocates the bound texture; linear filtering, clamped edges.
     */
    public void setStorage(int width, int height, int channels) {
        this.width = width;
        this.height = height;
        this.channels = channels;
        int internalFormat = channels == 1 ? GLES30.GL_R8 : GLES30.GL_RGBA8;
        // Null data only reserves storage; the contents stay undefined until setImageData uploads
        // pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format(channels), GLES20.GL_UNSIGNED_BYTE, null);
        // The default minification filter expects mipmaps, which this texture never gets, so
        // leaving it would make the texture incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Uploads {@code pixels} into the bound texture, honouring its row stride.
     */
    public void setImageData(CorePixelBuffer pixels) {
        int channels = pixels.getFormat().getNumberOfChannels();
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Row length is counted in pixels, so the byte stride is divided by channels: a 100-pixel
        // RGBA buffer with 416 bytes per row gives 104, and 4 pixels per row are skipped.
        GLES20.glPixelStorei(GLES30.GL_UNPACK_ROW_LENGTH, pixels.getBytesPerRow() / channels);
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, pixels.getWidth(), pixels.getHeight(), format(channels), GLES20.GL_UNSIGNED_BYTE, pixels.getBuffer());
        // Puts back the defaults of 0 and 4 so later uploads elsewhere read rows normally.
        GLES20.glPixelStorei(GLES30.GL_UNPACK_ROW_LENGTH, 0);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
    }

    @Override
    public void close() {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
