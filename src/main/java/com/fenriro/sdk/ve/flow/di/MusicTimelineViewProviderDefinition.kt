package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.music.MusicTimelineViewProviderImpl
import com.fenriro.sdk.veui.domain.TimelineViewProvider


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object MusicTimelineViewProviderDefinition : Function2<DiScope, DiParametersHolder, TimelineViewProvider> {
    /**
     * Returns the general TimelineViewProvider type, as ObjectEffectTimelineViewProviderDefinition
     * does; scope and parameters are unused.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): TimelineViewProvider =
        MusicTimelineViewProviderImpl()
}
