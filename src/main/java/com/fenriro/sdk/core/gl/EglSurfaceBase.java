package com.fenriro.sdk.core.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL surface of an {@link EglCore}: a window surface or an offscreen pbuffer.
 */
public class EglSurfaceBase {
    protected final EglCore mEglCore;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    private int mWidth = -1;
    private int mHeight = -1;

    protected EglSurfaceBase(EglCore eglCore) {
        mEglCore = eglCore;
    }

    public void createWindowSurface(Object surface) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createWindowSurface(surface);
    }

    public void createOffscreenSurface(int width, int height) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createOffscreenSurface(width, height);
        mWidth = width;
        mHeight = height;
    }

    /**
     * The width, queried from EGL for window surfaces, whose size may change.
     */
    public int getWidth() {
        return mWidth < 0 ? mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH) : mWidth;
    }

    public int getHeight() {
        return mHeight < 0 ? mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT) : mHeight;
    }

    public void releaseEglSurface() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        mWidth = mHeight = -1;
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }
}
