/*
 * Creates the feature duration config provider for Koin from the EditorConfig in the scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.autocut.FeatureDurationConfigProviderImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FeatureDurationConfigProviderDefinition :
    Function2<Scope, ParametersHolder, FeatureDurationConfigProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FeatureDurationConfigProvider {
        // Resolution throws if no EditorConfig is registered, so that config must be available
        // before this provider is requested.
        return FeatureDurationConfigProviderImpl(scope.get<EditorConfig>())
    }
}
