package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.loading.EditorLoadingDialogProvider
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import unnamed.ParametersHolder
import unnamed.Scope

internal object LoadingDialogProviderDefinition : Function2<Scope, ParametersHolder, LoadingDialogProvider> {
    /**
     * Each call constructs a new provider; the scope and parameters are not consulted.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): LoadingDialogProvider {
        return EditorLoadingDialogProvider()
    }
}
