/*
 * Supplies the ColorGenerator binding: the definition ignores its scope and parameters and returns
 * a new StringColorGenerator each time it is invoked, with no other dependencies resolved.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.StringColorGenerator
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// ColorGenerator
// -------------------------------------------

internal object ColorGeneratorDefinition : Function2<Scope, ParametersHolder, ColorGenerator> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ColorGenerator {
        return StringColorGenerator()
    }

}
