/*
 * Turns a VideoEffect that wraps a BaseEqualizerEffect subclass into a VideoEffectProvider of
 * EqualizerEffect. Icon and name resources are looked up by names built from the effect's
 * resourceIdentifier, and generic resources are used when no match is found. provide() creates the
 * effect class by reflection.
 */
package com.fenriro.sdk.effects.ve.equalizer

import android.content.Context
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

class EqualizerEffectProvider(context: Context, private val effect: VideoEffect<out BaseEqualizerEffect>): VideoEffectProvider<EqualizerEffect> {

    override val iconRes = context.getResourceByName("ic_equalizer_effect_${effect.resourceIdentifier}", "drawable") ?: R.drawable.ic_effect
    override val colorRes = android.R.color.transparent
    override val clazz = effect.clazz as Class<EqualizerEffect>
    override val nameRes = context.getResourceByName("equalizer_effect_${effect.resourceIdentifier}", "string") ?: R.string.editor_effect_empty_name
    override val id = effect.resourceIdentifier

    override fun provide(): EqualizerEffect {
        // Calls the class's first public constructor with no arguments, so that constructor must
        // take none.
        return effect.clazz.constructors.first().newInstance() as EqualizerEffect
    }
}
