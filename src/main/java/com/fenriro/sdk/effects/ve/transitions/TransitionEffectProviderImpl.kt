/*
 * Wraps a transition VideoEffect for the editor. It resolves thumbnail, icon and title resources
 * by name from the effect's resourceIdentifier, with default fallbacks. Each call to provide
 * builds a new drawable by reflection and fills every constructor parameter with the fixed
 * duration.
 */
package com.fenriro.sdk.effects.ve.transitions

import android.content.Context

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect

class TransitionEffectProviderImpl(
    context: Context,
    private val duration: Float,
    private val effect: VideoEffect<out BaseTransitionEffectDrawable>
) : TransitionEffectProvider<EffectDrawable> {

    /**
     * Unchecked cast of the bounded class to Class<EffectDrawable>.
     */
    override val clazz: Class<out EffectDrawable> = effect.clazz as Class<EffectDrawable>

    /**
     * For identifier "x", this looks up the drawable "ic_transition_thumb_x", and the icon lookup
     * below uses "ic_transition_x".
     */
    override val thumbRes = context.getResourceByName(
        identifier = "ic_transition_thumb_${effect.resourceIdentifier}",
        type = "drawable"
    ) ?: R.drawable.ic_effect

    override val iconRes = context.getResourceByName(
        identifier = "ic_transition_${effect.resourceIdentifier}",
        type = "drawable"
    ) ?: R.drawable.ic_effect

    override val titleRes = context.getResourceByName(
        identifier = "transition_effect_${effect.resourceIdentifier}",
        type = "string"
    ) ?: R.string.editor_effect_empty_name

    override val id = effect.resourceIdentifier

    override fun provide(): EffectDrawable {
        // Takes whichever constructor comes first in the reflected public constructors array and
        // throws NoSuchElementException if there are none.
        val constructor = effect.clazz.constructors.first()

        // Every constructor parameter must be a float and receives the transition duration
        val constructorArgs: Array<out Any> = constructor.parameterTypes.map {
            when(it) {
                // Matches only the primitive float type, so a parameter declared as boxed
                // java.lang.Float falls to the exception branch.
                Float::class.java -> { duration }
                else -> throw IllegalArgumentException("Not supported constructor!")
            }
        }.toTypedArray()

        // For a constructor (Float) and a duration of 0.5, this calls it with 0.5.
        return constructor.newInstance(*constructorArgs) as EffectDrawable
    }
}
