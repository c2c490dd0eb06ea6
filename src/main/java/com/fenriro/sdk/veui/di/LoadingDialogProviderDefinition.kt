/*
 * Provides the editor's loading dialog provider to Koin, building a new
 * EditorLoadingDialogProvider on every call without reading the scope or parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.loading.EditorLoadingDialogProvider
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LoadingDialogProviderDefinition : Function2<Scope, ParametersHolder, LoadingDialogProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LoadingDialogProvider {
        return EditorLoadingDialogProvider()
    }
}
