/*
 * A closed set of two equalizer states, Loading and Normal, both singletons.
 */
package com.fenriro.sdk.veui.domain.music

sealed class EqualizerEffectStatus {
    object Loading : EqualizerEffectStatus()
    object Normal : EqualizerEffectStatus()
}
