/*
 * Koin definition that builds an EditorSessionProvider around a session params provider taken from
 * the same scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.session.EditorSessionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorSessionProviderDefinition : (Scope, ParametersHolder) -> EditorSessionProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EditorSessionProvider =
        EditorSessionProvider(
            sessionParamsProvider = scope.get()
        )
}
