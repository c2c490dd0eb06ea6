/*
 * Adapts a VideoEffect whose class extends BaseSpeedEffectDrawable to the VideoEffectProvider
 * interface. Name, icon and colour resources are found by building names from the effect's
 * resourceIdentifier, falling back to shared defaults when a lookup returns null. All lookups run
 * once, at construction, with the given Context. provide then creates a fresh drawable by
 * reflection on each call.
 */
package com.fenriro.sdk.effects.ve.speed

import android.content.Context

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

class SpeedEffectProvider(
    context: Context,
    private val effect: VideoEffect<out BaseSpeedEffectDrawable>
) : VideoEffectProvider<EffectDrawable> {

    /**
     * Unchecked cast that widens the bounded class type to Class<EffectDrawable>.
     */
    override val clazz = effect.clazz as Class<EffectDrawable>

    /**
     * For identifier "x", this looks up the string "time_effect_x".
     */
    override val nameRes = context.getResourceByName(
        identifier = "time_effect_${effect.resourceIdentifier}",
        type = "string"
    ) ?: R.string.editor_effect_empty_name

    override val iconRes = context.getResourceByName(
        identifier = "ic_time_effect_${effect.resourceIdentifier}",
        type = "drawable"
    ) ?: R.drawable.ic_effect

    override val colorRes = context.getResourceByName(
        identifier = "time_effect_color_${effect.resourceIdentifier}",
        type = "color"
    ) ?: R.color.effect_default_color

    override val id = effect.resourceIdentifier

    override fun provide(): EffectDrawable {
        // newInstance gets no arguments, so the constructor that takes none is looked up.
        // Calling a constructor that needs arguments this way throws IllegalArgumentException.
        return effect.clazz.getConstructor().newInstance() as EffectDrawable
    }
}
