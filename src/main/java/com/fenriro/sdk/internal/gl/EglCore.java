/*
 * Sets up one EGL display, one RGBA8888 GLES 2 config and one context in the constructor, then
 * runs EGL calls on window surfaces made with that display and config. A caller creates a surface
 * and makes it current, draws, may stamp a presentation time, and swaps. Each surface is destroyed
 * with releaseSurface before release() tears down the context and display. Every failed setup step
 * throws RuntimeException, while swapBuffers reports failure through its return value.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * An EGL display, config and context (GLES 2, recordable, shared with sharedContext when given).
 */
public class EglCore {
    private EGLDisplay mDisplay;
    private EGLContext mContext;
    private final EGLConfig mConfig;

    public EglCore(EGLContext sharedContext, int flags) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        final int[] version = new int[2];
        // The offsets put the major version in version[0] and the minor in version[1].
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video encoder's input
        // Surface.
        final int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] count = new int[1];
        // At most one config is asked for, and a count of 0 means nothing matched, which also
        // throws.
        if (!EGL14.eglChooseConfig(mDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            throw new RuntimeException("unable to find a recordable RGBA8888 EGL config");
        }
        mConfig = configs[0];
        final int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay, mConfig,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (mContext == null || mContext.equals(EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("unable to create EGL context");
        }
    }

    public EGLSurface createWindowSurface(Object surface) {
        // The attribute list holds only its terminator, so no surface attributes are set.
        final EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null) {
            throw new RuntimeException("unable to create EGL window surface");
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface surface) {
        if (!EGL14.eglMakeCurrent(mDisplay, surface, surface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(mDisplay, surface);
    }

    public void setPresentationTime(EGLSurface surface, long nsecs) {
        // Stamps the frame that the next swap on this surface submits, in nanoseconds. The result
        // is not checked.
        EGLExt.eglPresentationTimeANDROID(mDisplay, surface, nsecs);
    }

    public void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(mDisplay, surface);
    }

    public void release() {
        if (mDisplay != null) {
            // The context is unbound before it is destroyed. After release the fields are null, so
            // a second release skips the EGL calls.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);
        }
        mDisplay = null;
        mContext = null;
    }
}
