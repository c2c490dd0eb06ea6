package com.fenriro.sdk.veui.di

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// Long value
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda3 : Function2<Scope, ParametersHolder, Long> {
    /**
     * Unqualified Long binding fixed at 500. This code does not state its unit.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Long {
        return 500L
    }

}
