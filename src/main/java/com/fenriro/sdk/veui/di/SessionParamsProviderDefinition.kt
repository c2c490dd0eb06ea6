/*
 * Binds SessionParamsProvider to the EditorSessionHelper from the same scope, so a request for
 * either type gets whatever that one definition produces.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.SessionParamsProvider


import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object SessionParamsProviderDefinition :
    Function2<Scope, ParametersHolder, SessionParamsProvider> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): SessionParamsProvider {
        return scope.get<com.fenriro.sdk.veui.data.EditorSessionHelper>()
    }
}
