package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.StringColorGenerator
import unnamed.DiParametersHolder
import unnamed.DiScope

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
