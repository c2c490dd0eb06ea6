/*
 * Adapts the recognizer UtilityManager to EditorUtilityManager. initialize() first prepares the
 * bundled resources, then hands UtilityManager the token and the resource directory, followed by
 * any external paths. The native library is loaded when the class is first initialized, before any
 * instance exists.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.content.Context

import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.recognizer.UtilityManager
import com.fenriro.sdk.utils.ContextProvider

public class FenriroUtilityManager(
    private val context: Context,
    private val effectPlayerResourceManager: EffectPlayerResourceManager,
    private val faceArToken: String,
    private val externalResourcePaths: List<String>,
) : EditorUtilityManager {

    private var initialized = false

    init {
        ContextProvider.setContext(context)
    }

    override fun initialize() {
        // Its Boolean result is ignored, so initialization continues even if resources could not
        // be prepared.
        effectPlayerResourceManager.init()

        val paths = arrayListOf(effectPlayerResourceManager.bnbResourcesDir.absolutePath)
        if (externalResourcePaths.isNotEmpty()) {
            paths.addAll(externalResourcePaths)
        }
        SdkLogger.debug(TAG, "Initialize - path paths = $paths, current = $initialized")

        UtilityManager.initialize(paths, faceArToken)
        // Set only after UtilityManager.initialize returns; the flag reflects only calls made
        // through this instance.
        initialized = true
    }

    override fun isInitialized(): Boolean {
        return initialized
    }

    override fun release() {
        SdkLogger.debug(TAG, "Release Fenriro UtilityManager. current = $initialized")
        UtilityManager.release()
        initialized = false
    }

    public companion object {
        private const val TAG = "FenriroUtilityManager"

        init {
            System.loadLibrary("fenriro")
        }
    }
}
