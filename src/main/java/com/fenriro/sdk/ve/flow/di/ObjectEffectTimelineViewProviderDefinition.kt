/*
 * Answers a TimelineViewProvider request with a fresh ObjectEffectTimelineViewProviderImpl and
 * reads no dependencies from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.ui.`object`.data.ObjectEffectTimelineViewProviderImpl


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ObjectEffectTimelineViewProviderDefinition :
    Function2<Scope, ParametersHolder, TimelineViewProvider> {
    /**
     * The return type matches MusicTimelineViewProviderDefinition's, so each needs its own
     * qualifier if both are registered together.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TimelineViewProvider =
        ObjectEffectTimelineViewProviderImpl()
}
