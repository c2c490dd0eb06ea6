package com.fenriro.sdk.veui.di

import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

// -------------------------------------------
// Long value
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda3 : Function2<DiScope, DiParametersHolder, Long> {
    /**
     * Unqualified Long binding fixed at 500. This code does not state its unit.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): Long {
        return 500L
    }

}
