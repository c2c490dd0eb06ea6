package com.fenriro.sdk.core

import android.opengl.GLES20
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.OffscreenSurface

/**
 * Reads the GL renderer (GPU) name on a short-lived thread with its own EGL context.
 */
internal class RendererDetectThread : Thread("RendererDetectThread") {

    @Volatile
    private var renderer: String? = null

    override fun run() {
        try {
            val eglCore = EglCore(null, 0)
            try {
                val surface = OffscreenSurface(eglCore, 1, 1)
                try {
                    surface.makeCurrent()
                    renderer = GLES20.glGetString(GLES20.GL_RENDERER)
                } finally {
                    surface.release()
                }
            } finally {
                eglCore.release()
            }
        } catch (e: Exception) {
            SdkLogger.error("RendererDetectThread", "Cannot detect GL renderer", e)
        }
    }

    /**
     * Runs the thread and waits for it; null when no renderer could be read.
     */
    fun startAndGetRenderer(): String? {
        start()
        join()
        return renderer
    }
}
