package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

// -------------------------------------------
// TextOnVideoColorProvider
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda24 : Function2<DiScope, DiParametersHolder, TextOnVideoColorProvider> {
    /**
     * Builds a new TextOnVideoColorProvider on every call; neither the scope nor the parameters
     * are read.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): TextOnVideoColorProvider {
        return TextOnVideoColorProvider()
    }

}
