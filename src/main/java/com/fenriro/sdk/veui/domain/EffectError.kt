package com.fenriro.sdk.veui.domain

/**
 * Possible errors when adding a new effect
 */
abstract class EffectError {
    /**
     * Singletons; MusicEffectError adds the music ones in its own package.
     */
    object NoSpaceError : EffectError()
    object InvalidDurationError : EffectError()
}
