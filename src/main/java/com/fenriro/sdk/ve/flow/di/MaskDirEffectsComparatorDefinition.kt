/*
 * Supplies a Comparator<String> that orders strings with String.compareTo.
 */
package com.fenriro.sdk.ve.flow.di

import java.util.Comparator


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MaskDirEffectsComparatorDefinition : Function2<Scope, ParametersHolder, Comparator<String>> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Comparator<String> {
        // compareTo is case-sensitive and compares UTF-16 code units, so "B" (66) sorts before "a"
        // (97).
        return java.util.Comparator<String> { base, other -> base.compareTo(other) }
    }
}
