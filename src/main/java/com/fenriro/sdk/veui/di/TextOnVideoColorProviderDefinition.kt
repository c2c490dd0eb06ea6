/*
 * Supplies TextOnVideoColorProvider through its no-argument constructor; nothing is resolved from
 * the scope and the parameters are ignored, so each invocation gives a new instance.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// TextOnVideoColorProvider
// -------------------------------------------

internal object TextOnVideoColorProviderDefinition : Function2<Scope, ParametersHolder, TextOnVideoColorProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TextOnVideoColorProvider {
        return TextOnVideoColorProvider()
    }

}
