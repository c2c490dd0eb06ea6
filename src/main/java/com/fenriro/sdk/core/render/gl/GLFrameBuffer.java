/*
 * Wraps one OpenGL ES framebuffer object, which needs a current GL context on the calling thread
 * for every call. The constructor generates it, and bind and unbind switch between it and the
 * default framebuffer. The attach calls point a color attachment of the bound framebuffer at a
 * texture, readPixels copies its contents into a CorePixelBuffer, and close deletes the object.
 */
package com.fenriro.sdk.core.render.gl;

import android.opengl.GLES20;

import com.fenriro.sdk.core.render.common.CorePixelBuffer;

import java.io.Closeable;

/**
 * A framebuffer rendering into attached textures.
 */
public class GLFrameBuffer implements Closeable {
    private final int frameBufferId;

    public GLFrameBuffer() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    }

    public static void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Detaches the color texture of the bound framebuffer.
     */
    public void clearAttachments() {
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
    }

    public void attachTexture(int textureId, int attachment) {
        // attachment is an offset from GL_COLOR_ATTACHMENT0, so 0 is the first color slot; it acts
        // on the bound framebuffer, so call bind first.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0 + attachment, GLES20.GL_TEXTURE_2D, textureId, 0);
    }

    /**
     * Reads RGBA pixels from ({@code x}, {@code y}) into {@code pixels}.
     */
    public void readPixels(CorePixelBuffer pixels, int x, int y) {
        bind();
        // Rows are written into the buffer without padding.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        GLES20.glReadPixels(x, y, pixels.getWidth(), pixels.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels.getBuffer());
        // Rewinds so readers of the buffer start at the first pixel.
        pixels.getBuffer().rewind();
        // Leaves the default framebuffer bound, not whichever was bound before the call.
        unbind();
    }

    @Override
    public void close() {
        GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
    }
}
