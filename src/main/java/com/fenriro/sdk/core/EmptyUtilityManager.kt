/*
 * Stands in for a utility manager that has no real work to do: it always reports itself as
 * initialized and only logs on initialize and release.
 */
package com.fenriro.sdk.core

import com.fenriro.sdk.core.ext.SdkLogger

internal class EmptyUtilityManager : EditorUtilityManager {

    override fun isInitialized(): Boolean = true

    override fun initialize() {
        SdkLogger.debug(TAG, "Initialize Empty UtilityManager")
    }

    override fun release() {
        SdkLogger.debug(TAG, "Release Empty UtilityManager")
    }

    companion object {
        private const val TAG = "EmptyUtilityManager"
    }

}
