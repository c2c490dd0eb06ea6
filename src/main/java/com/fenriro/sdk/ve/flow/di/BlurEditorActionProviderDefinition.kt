package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.blur.BlurEditorActionProvider


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object BlurEditorActionProviderDefinition : Function2<DiScope, DiParametersHolder, BlurEditorActionProvider> {
    /**
     * Has no dependencies, so each call returns a new provider and ignores scope and parameters.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): BlurEditorActionProvider =
        BlurEditorActionProvider()
}
