package com.fenriro.sdk.core.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * EGL window surface over a Surface (screen, encoder input) or a SurfaceTexture.
 */
public class WindowSurface extends EglSurfaceBase {
    private Surface mSurface;
    private final boolean mReleaseSurface;

    /**
     * @param releaseSurface whether {@link #release()} also releases the Surface
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
        mReleaseSurface = false;
    }

    public void release() {
        releaseEglSurface();
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            mSurface = null;
        }
    }
}
