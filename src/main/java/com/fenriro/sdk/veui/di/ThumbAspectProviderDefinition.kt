/*
 * Koin definition binding ThumbAspectProvider to a new DefaultThumbAspectProvider, built with no
 * dependencies and ignoring the scope and parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.DefaultThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ThumbAspectProviderDefinition : (Scope, ParametersHolder) -> ThumbAspectProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ThumbAspectProvider = DefaultThumbAspectProvider()
}
