/*
 * Koin definition that builds a VideoTrimmerSessionProvider from two dependencies resolved by type
 * in the same scope: a session params provider and an aspects provider.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoTrimmerSessionProviderDefinition : (Scope, ParametersHolder) -> VideoTrimmerSessionProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VideoTrimmerSessionProvider =
        VideoTrimmerSessionProvider(
            sessionParamsProvider = scope.get(),
            aspectsProvider = scope.get()
        )
}
