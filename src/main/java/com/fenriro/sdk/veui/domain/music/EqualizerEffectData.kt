/*
 * Pairs a checkable effect with its Loading or Normal equalizer status.
 */
package com.fenriro.sdk.veui.domain.music

import com.fenriro.sdk.core.effects.CheckableEffect

data class EqualizerEffectData(
    val effect: CheckableEffect,
    val status: EqualizerEffectStatus
)
