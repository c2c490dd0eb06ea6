package com.fenriro.sdk.core.effects

/**
 * Makes a new instance of an effect on each call.
 */
interface EffectProvider<out T> {
    fun provide(): T
}
