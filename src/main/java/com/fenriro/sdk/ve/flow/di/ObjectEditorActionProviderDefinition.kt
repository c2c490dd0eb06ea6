package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.ui.`object`.data.ObjectEditorActionProvider


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object ObjectEditorActionProviderDefinition : Function2<DiScope, DiParametersHolder, ObjectEditorActionProvider> {
    /**
     * Three unqualified lookups, each typed by the matching constructor parameter; call parameters
     * are ignored.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): ObjectEditorActionProvider =
        ObjectEditorActionProvider(scope.get(), scope.get(), scope.get())
}
