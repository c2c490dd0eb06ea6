/*
 * Bundles a fade effect, playback duration and volume into one value with data-class equality.
 */
package com.fenriro.sdk.veui.data.music

import com.fenriro.sdk.core.effects.FadeEffect

data class MusicTrimmerData(
    val fadeEffect: FadeEffect,
    val playbackDuration: Long,
    val volume: Float,
)
