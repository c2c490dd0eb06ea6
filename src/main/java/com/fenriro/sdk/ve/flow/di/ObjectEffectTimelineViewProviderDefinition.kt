package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.ui.`object`.data.ObjectEffectTimelineViewProviderImpl


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object ObjectEffectTimelineViewProviderDefinition :
    Function2<DiScope, DiParametersHolder, TimelineViewProvider> {
    /**
     * Declared as TimelineViewProvider, the same type the music definition returns, and takes
     * nothing from scope or parameters.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): TimelineViewProvider =
        ObjectEffectTimelineViewProviderImpl()
}
