package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;
import android.util.Size;

/**
 * A framebuffer with an RGBA texture attached, to render into offscreen.
 */
public class RenderBuffer {
    private final int frameBufferId;
    private final int textureId;
    private final int width;
    private final int height;

    private RenderBuffer(int frameBufferId, int textureId, int width, int height) {
        this.frameBufferId = frameBufferId;
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    public static RenderBuffer prepareFrameBuffer(Size size) {
        return prepareFrameBuffer(size.getWidth(), size.getHeight());
    }

    public static RenderBuffer prepareFrameBuffer(int width, int height) {
        return prepareFrameBuffer(width, height, true);
    }

    /**
     * @param linearFilter linear texture filtering; false gives nearest, for exact pixel reads
     */
    public static RenderBuffer prepareFrameBuffer(int width, int height, boolean linearFilter) {
        int[] values = new int[1];
        GLES20.glGenTextures(1, values, 0);
        int texture = values[0];
        int filter = linearFilter ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenFramebuffers(1, values, 0);
        int frameBuffer = values[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        BnBGLUtils.checkGlError("prepareFrameBuffer");
        return new RenderBuffer(frameBuffer, texture, width, height);
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
        BnBGLUtils.deleteTextures(textureId);
    }
}
