/*
 * Supplies the "empty" transition entry with its icon, thumbnail and title resources, and returns
 * the drawable created with the provider, so every provide() call on one instance yields the same
 * object.
 */
package com.fenriro.sdk.veui.data.transitions

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

class EmptyTransitionEffectProvider : TransitionEffectProvider<EffectDrawable> {
    private val emptyDrawable = EmptyTransitionDrawable()

    override val clazz: Class<out EffectDrawable> = emptyDrawable.javaClass

    override val iconRes: Int = R.drawable.ic_transition_empty
    override val id: String = "empty"
    override val thumbRes: Int = R.drawable.ic_transition_thumb_empty
    override val titleRes: Int = R.string.transition_effect_empty
    override fun provide(): EffectDrawable = emptyDrawable
}
