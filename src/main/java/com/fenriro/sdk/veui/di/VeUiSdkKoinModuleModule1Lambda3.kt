package com.fenriro.sdk.veui.di

import unnamed.DiParametersHolder
import unnamed.DiScope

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
