package com.fenriro.sdk.core

/**
 * Prepares the face-AR utilities (resources, recognizer) before effect players are made.
 */
interface EditorUtilityManager {
    fun initialize()
    fun isInitialized(): Boolean
    fun release()
}

