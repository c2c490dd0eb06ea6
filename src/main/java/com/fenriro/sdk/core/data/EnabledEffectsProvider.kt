package com.fenriro.sdk.core.data

/**
 * Interface that gives full list of all enabled effects
 */
fun interface EnabledEffectsProvider {
    /**
     * Returns the names of all enabled effects.
     */
    fun provide(): List<String>
}
