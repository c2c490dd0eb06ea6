package com.fenriro.sdk.veui.data.transitions

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

class EmptyTransitionEffectProvider : TransitionEffectProvider<EffectDrawable> {
    /**
     * One shared drawable: provide returns it on every call, so its UUID stays the same.
     */
    private val emptyDrawable = EmptyTransitionDrawable()

    /**
     * The class is taken from that instance.
     */
    override fun getClazz(): Class<out EffectDrawable> = emptyDrawable.javaClass

    override fun getIconRes(): Int = R.drawable.ic_transition_empty
    override fun getId(): String = "empty"
    override fun getThumbRes(): Int = R.drawable.ic_transition_thumb_empty
    override fun getTitleRes(): Int = R.string.transition_effect_empty
    override fun provide(): EffectDrawable = emptyDrawable
}
