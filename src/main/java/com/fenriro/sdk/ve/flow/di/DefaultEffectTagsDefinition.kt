package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Provides the default set of effect tags.
 */
internal object DefaultEffectTagsDefinition : Function2<DiScope, DiParametersHolder, Set<String>> {
    /**
     * setOf keeps insertion order, so iteration yields Background, then Beauty.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): Set<String> =
        setOf("Background", "Beauty")
}
