package com.fenriro.sdk.veui.domain

/**
 * Possible errors when adding a new effect
 */
sealed class EffectError {
    /**
     * Singletons under a sealed parent, so a when over both needs no else.
     */
    object NoSpaceError : EffectError()
    object InvalidDurationError : EffectError()
}
