package com.fenriro.sdk.core

/**
 * An effect whose strength can be changed, from 0 (none) to 1 (full).
 */
interface Intensive {
    fun setIntensity(intensity: Float)
}
