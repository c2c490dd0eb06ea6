package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.threads.BaseWorkThread;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads a captured frame back from the GPU off the render thread, on a GL context shared with it,
 * hands the pixels to the FrameWriter and, given a path, saves them as a JPEG.
 */
class ImageSaveThread extends BaseWorkThread<PhotoCapture> {
    private static final String TAG = "ImageSaveThread";

    private final EglCore sharedCore;
    private final RenderHandler renderHandler;
    private final FrameWriter frameWriter;
    private final String photoPath;
    private EglCore threadCore;
    private OffscreenSurface surface;

    ImageSaveThread(EglCore sharedCore, RenderHandler renderHandler, FrameWriter frameWriter, String photoPath) {
        super("ImageSaveThread");
        this.sharedCore = sharedCore;
        this.renderHandler = renderHandler;
        this.frameWriter = frameWriter;
        this.photoPath = photoPath;
    }

    @Override
    public PhotoCapture constructHandler() {
        return new PhotoCapture(this);
    }

    @Override
    public void preRunInit() {
        threadCore = new EglCore(sharedCore.getEGLContext(), 0);
        surface = new OffscreenSurface(threadCore, 1, 1);
        surface.makeCurrent();
    }

    @Override
    public void postRunClear() {
        surface.release();
        threadCore.release();
    }

    /**
     * The buffer goes back to the render thread to be released there.
     */
    void saveImage(RenderBuffer buffer) {
        final int width = buffer.getWidth();
        final int height = buffer.getHeight();
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        // Framebuffers are not shared between contexts, textures are: the buffer's texture is
        // read through a framebuffer of this context.
        final int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                buffer.getTextureId(), 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        renderHandler.sendBuffer(buffer);

        pixels.rewind();
        if (photoPath != null) {
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixels);
            try (FileOutputStream out = new FileOutputStream(photoPath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                SdkLogger.INSTANCE.error(TAG, "Cannot save photo to " + photoPath, e);
            }
            pixels.rewind();
        }
        frameWriter.writeImage(pixels, width, height);
    }
}
