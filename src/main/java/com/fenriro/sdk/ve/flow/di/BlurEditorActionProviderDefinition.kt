/*
 * Each call builds a fresh BlurEditorActionProvider with no constructor arguments, so neither the
 * Koin scope nor the call parameters are read.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.blur.BlurEditorActionProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BlurEditorActionProviderDefinition : Function2<Scope, ParametersHolder, BlurEditorActionProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BlurEditorActionProvider =
        BlurEditorActionProvider()
}
