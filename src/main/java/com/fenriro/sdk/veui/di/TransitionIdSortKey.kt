/*
 * Gives the sort key for a transition effect as its id, a string that does not depend on locale,
 * unlike the fx name key.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

internal object TransitionIdSortKey : Function1<TransitionEffectProvider<EffectDrawable>, String> {
        override operator fun invoke(effect: TransitionEffectProvider<EffectDrawable>): String {
            return effect.id
        }
    }
