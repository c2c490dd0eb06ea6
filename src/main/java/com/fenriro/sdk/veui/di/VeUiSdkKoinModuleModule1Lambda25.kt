package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

// -------------------------------------------
// InteractionOnVideoAppearanceParamsProvider
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda25 :
    Function2<DiScope, DiParametersHolder, InteractionOnVideoAppearanceParamsProvider> {
    /**
     * Creates a fresh InteractionOnVideoAppearanceParamsProvider on each invocation and ignores
     * both the scope and the passed parameters.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): InteractionOnVideoAppearanceParamsProvider {
        return InteractionOnVideoAppearanceParamsProvider()
    }

}
