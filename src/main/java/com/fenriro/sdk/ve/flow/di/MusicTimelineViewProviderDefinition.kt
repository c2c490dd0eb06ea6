/*
 * Returns a new MusicTimelineViewProviderImpl for requests of TimelineViewProvider, reading
 * nothing from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.music.MusicTimelineViewProviderImpl
import com.fenriro.sdk.veui.domain.TimelineViewProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MusicTimelineViewProviderDefinition : Function2<Scope, ParametersHolder, TimelineViewProvider> {
    /**
     * Nothing here distinguishes this binding from ObjectEffectTimelineViewProviderDefinition,
     * which returns the same type.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TimelineViewProvider =
        MusicTimelineViewProviderImpl()
}
