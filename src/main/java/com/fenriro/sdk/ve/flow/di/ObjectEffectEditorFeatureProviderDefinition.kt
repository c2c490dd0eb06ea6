/*
 * Supplies ObjectEffectEditorFeature as the ObjectEffectEditorFeatureProvider implementation for
 * Koin. It takes no dependencies, so the scope and parameters are unused and each invocation
 * creates a new instance.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.objecteditor.ObjectEffectEditorFeature
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ObjectEffectEditorFeatureProviderDefinition :
    Function2<Scope, ParametersHolder, ObjectEffectEditorFeatureProvider> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ObjectEffectEditorFeatureProvider {
        return ObjectEffectEditorFeature()
    }
}
