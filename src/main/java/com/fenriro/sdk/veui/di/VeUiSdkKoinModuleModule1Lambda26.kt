package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.StringColorGenerator
import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

// -------------------------------------------
// ColorGenerator
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda26 : Function2<DiScope, DiParametersHolder, ColorGenerator> {
    /**
     * The ColorGenerator binding is served by StringColorGenerator, so callers only see the
     * interface type.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): ColorGenerator {
        return StringColorGenerator()
    }

}
