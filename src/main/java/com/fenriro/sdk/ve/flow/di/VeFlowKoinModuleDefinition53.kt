package com.fenriro.sdk.ve.flow.di

import java.util.Comparator


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeFlowKoinModuleDefinition53 : Function2<DiScope, DiParametersHolder, Comparator<String>> {
    override operator fun invoke(
        `$this$factory`: DiScope,
        it: DiParametersHolder,
    ): Comparator<String> {
        // Natural String order by UTF-16 code unit, case-sensitive: "B" (66) sorts before "a"
        // (97).
        return java.util.Comparator<String> { base, other -> base.compareTo(other) }
    }
}
