/*
 * Supplies InteractionOnVideoAppearanceParamsProvider with a plain constructor call; the
 * definition pulls nothing from the scope, ignores its parameters and returns a new instance on
 * every invocation.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// InteractionOnVideoAppearanceParamsProvider
// -------------------------------------------

internal object InteractionOnVideoAppearanceParamsProviderDefinition :
    Function2<Scope, ParametersHolder, InteractionOnVideoAppearanceParamsProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): InteractionOnVideoAppearanceParamsProvider {
        return InteractionOnVideoAppearanceParamsProvider()
    }

}
