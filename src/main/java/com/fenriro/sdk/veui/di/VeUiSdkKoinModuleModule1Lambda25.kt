package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import unnamed.DiParametersHolder
import unnamed.DiScope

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
