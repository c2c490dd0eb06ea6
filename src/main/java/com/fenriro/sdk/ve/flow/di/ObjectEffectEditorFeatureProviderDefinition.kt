package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.objecteditor.ObjectEffectEditorFeature
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object ObjectEffectEditorFeatureProviderDefinition :
    Function2<DiScope, DiParametersHolder, ObjectEffectEditorFeatureProvider> {
    override fun invoke(
        scope: DiScope,
        parameters: DiParametersHolder
    ): ObjectEffectEditorFeatureProvider {
        // Binds the object editor feature under its provider interface. A new instance is built on
        // every invocation, with no dependencies.
        return ObjectEffectEditorFeature()
    }
}
