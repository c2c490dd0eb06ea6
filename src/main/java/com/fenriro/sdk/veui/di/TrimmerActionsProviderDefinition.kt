/*
 * Koin definition binding TrimmerActionsProvider to a new DefaultTrimmerActionsProvider, so
 * callers see only the interface; the scope and parameters are unused.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.trimmer.DefaultTrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TrimmerActionsProviderDefinition : (Scope, ParametersHolder) -> TrimmerActionsProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TrimmerActionsProvider = DefaultTrimmerActionsProvider()
}
