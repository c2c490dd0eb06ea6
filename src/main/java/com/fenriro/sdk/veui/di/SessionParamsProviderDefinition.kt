package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.SessionParamsProvider


import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

/**
 * Returns the scope's EditorSessionHelper as SessionParamsProvider. No new object is created.
 */
internal object SessionParamsProviderDefinition :
    Function2<DiScope, DiParametersHolder, SessionParamsProvider> {
    override fun invoke(
        scope: DiScope,
        params: DiParametersHolder
    ): SessionParamsProvider {
        return scope.get<com.fenriro.sdk.veui.data.EditorSessionHelper>()
    }
}
