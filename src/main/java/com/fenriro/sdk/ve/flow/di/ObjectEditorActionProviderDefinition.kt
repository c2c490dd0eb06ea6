/*
 * Creates an ObjectEditorActionProvider whose three constructor arguments are each resolved by
 * type from the Koin scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.ui.`object`.data.ObjectEditorActionProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ObjectEditorActionProviderDefinition : Function2<Scope, ParametersHolder, ObjectEditorActionProvider> {
    /**
     * Call parameters are not used; a missing binding for any argument makes scope.get throw.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ObjectEditorActionProvider =
        ObjectEditorActionProvider(scope.get(), scope.get(), scope.get())
}
