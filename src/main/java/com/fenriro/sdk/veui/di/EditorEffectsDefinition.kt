/*
 * Assembles EditorEffects from the effects VideoEffectsHelper reports as available for the
 * context. Fx effects are filtered by the "fxEffectsProvider" list and ordered by the
 * "fxEffectsOrderProvider" list, keyed by localized name. Transitions are reordered only when
 * "transitionEffectsOrderProvider" returns a non-empty list. Speed, equalizer and both auto-cut
 * lists pass through unsorted. All three qualified bindings must exist in the scope, or the get
 * calls throw.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// EditorEffects
// -------------------------------------------

internal object EditorEffectsDefinition : Function2<Scope, ParametersHolder, EditorEffects> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EditorEffects {
        val context = scope.androidContext()
        val sortedFxEffects = VideoEffectsHelper.takeAvailableFxEffects(
            context,
            scope.get<EnabledEffectsProvider>(qualifier = qualifier("fxEffectsProvider")).provide()
        ).sortWithOrder(
            scope.get<OrderProvider>(qualifier = qualifier("fxEffectsOrderProvider")).provide(),
            FxEffectNameSortKey(context)
        )
        // Transitions keep their default order when no order is configured
        val sortedTransitions =
            VideoEffectsHelper.takeAvailableTransitionEffects(context).let { transitionEffects ->
                with(scope.get<OrderProvider>(qualifier = qualifier("transitionEffectsOrderProvider"))) {
                    if (provide().isNotEmpty()) {
                        // Transitions use their id as the sort key, while fx effects use their
                        // localized name.
                        transitionEffects.sortWithOrder(
                            provide(),
                            TransitionIdSortKey
                        )
                    } else {
                        transitionEffects
                    }
                }
            }
        // The arguments are positional, so their order must match the EditorEffects constructor:
        // fx, speed, equalizer, transitions, then the fx and transition auto-cut lists.
        return EditorEffects(
            sortedFxEffects,
            VideoEffectsHelper.takeAvailableSpeedEffects(context),
            VideoEffectsHelper.takeAvailableEqualizerEffects(context),
            sortedTransitions,
            VideoEffectsHelper.takeAllFxEffectsAutoCut(context),
            VideoEffectsHelper.takeAllTransitionEffectsAutoCut(context)
        )
    }

}
