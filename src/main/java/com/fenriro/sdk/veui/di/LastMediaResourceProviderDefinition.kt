/*
 * Serves LastMediaResourceProvider requests by resolving the EditorMediaContentLoader from the
 * scope. That loader therefore answers this interface too, and it must itself be registered.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LastMediaResourceProviderDefinition :
    Function2<Scope, ParametersHolder, LastMediaResourceProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LastMediaResourceProvider {
        return scope.get<EditorMediaContentLoader>()
    }
}
