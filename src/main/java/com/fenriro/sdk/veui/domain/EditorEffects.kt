/*
 * Groups the effect providers an editor offers into six lists by kind, with separate lists for
 * auto-cut visuals and auto-cut transitions.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

/**
 * Every list defaults to empty, so a caller can pass only the kinds it supports and leave the rest
 * out.
 */
data class EditorEffects(
    val visual: List<VideoEffectProvider<EffectDrawable>> = emptyList(),
    val time: List<VideoEffectProvider<EffectDrawable>> = emptyList(),
    val equalizer: List<VideoEffectProvider<EqualizerEffect>> = emptyList(),
    val transitions: List<TransitionEffectProvider<EffectDrawable>> = emptyList(),
    val autoCutVisual: List<VideoEffectProvider<EffectDrawable>> = emptyList(),
    val autoCutTransitions: List<TransitionEffectProvider<EffectDrawable>> = emptyList(),
)
