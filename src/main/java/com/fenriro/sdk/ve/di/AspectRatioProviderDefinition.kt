/*
 * Koin definition function that answers requests for an AspectRatioProvider. Each call to invoke
 * builds a new DefaultAspectRatioProvider and reads neither the scope nor the parameters.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DefaultAspectRatioProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AspectRatioProviderDefinition : Function2<Scope, ParametersHolder, AspectRatioProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): AspectRatioProvider {
        return DefaultAspectRatioProvider()
    }
}
