/*
 * Declares the source of music timeline editor actions and a same-named factory that returns the
 * default implementation for the given equalizer effects.
 */
package com.fenriro.sdk.veui.data.music

import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

interface MusicEditorActionProvider {

    fun provide(supportsExternalMusic: Boolean): List<MusicEffectTimelineEditorAction>
}

fun MusicEditorActionProvider(equalizerEffects: List<VideoEffectProvider<EqualizerEffect>>): MusicEditorActionProvider {
    return DefaultMusicEditorActionProvider(
        equalizerEffects = equalizerEffects
    )
}
