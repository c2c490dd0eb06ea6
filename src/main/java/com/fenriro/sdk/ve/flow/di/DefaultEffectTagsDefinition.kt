/*
 * Koin definition that returns a fixed two-element set of effect tag names and reads nothing from
 * the scope or parameters.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provides the default set of effect tags.
 */
internal object DefaultEffectTagsDefinition : Function2<Scope, ParametersHolder, Set<String>> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Set<String> =
        setOf("Background", "Beauty")
}
