package com.fenriro.sdk.core.gl;

/**
 * Offscreen (pbuffer) EGL surface, used to make a context current without a window.
 */
public class OffscreenSurface extends EglSurfaceBase {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }

    public void release() {
        releaseEglSurface();
    }
}
