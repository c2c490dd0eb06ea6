/*
 * Pairs one window Surface with the EGL surface an EglCore makes for it, and sends make-current,
 * swap and presentation-time calls with that EGL surface. release destroys the EGL surface, and
 * releases the window Surface too only when the constructor was told to.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL surface over a window Surface, such as an encoder's input surface.
 */
public class WindowSurface {
    private final EglCore mEglCore;
    private EGLSurface mEglSurface;
    private Surface mSurface;
    private final boolean mReleaseSurface;

    /**
     * @param releaseSurface whether release() also releases the given Surface
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
        // Creation can throw, so a failed EGL surface fails the constructor.
        mEglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEglSurface);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEglSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEglSurface, nsecs);
    }

    public void release() {
        mEglCore.releaseSurface(mEglSurface);
        mEglSurface = null;
        if (mSurface != null && mReleaseSurface) {
            mSurface.release();
        }
        mSurface = null;
    }
}
