package com.fenriro.sdk.ve.flow.di

import unnamed.DiParametersHolder
import unnamed.DiScope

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
