/*
 * Koin definition function that supplies the AspectsProvider binding. Each invoke builds a new
 * EditorAspectProvider and uses neither the scope nor the parameters.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.data.EditorAspectProvider
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AspectsProviderDefinition : Function2<Scope, ParametersHolder, AspectsProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): AspectsProvider {
        return EditorAspectProvider()
    }
}
