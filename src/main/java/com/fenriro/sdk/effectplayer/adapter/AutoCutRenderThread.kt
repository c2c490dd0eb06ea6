/*
 * Runs the given work on a new thread with an EGL context current and no surface, and releases the
 * context whether the work finishes or throws.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.opengl.EGL14
import com.fenriro.sdk.core.gl.EglCore

internal class AutoCutRenderThread(work: () -> Unit) : Thread({
    val eglCore = EglCore(null, EglCore.FLAG_TRY_GLES3)
    eglCore.makeCurrent(EGL14.EGL_NO_SURFACE)

    try {
        work()
    } finally {
        eglCore.release()
    }
})
