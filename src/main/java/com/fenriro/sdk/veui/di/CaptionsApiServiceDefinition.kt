/*
 * Koin definition that builds a CaptionsApiService around one named dependency taken from the
 * scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object CaptionsApiServiceDefinition : Function2<Scope, ParametersHolder, CaptionsApiService> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): CaptionsApiService {
        // The qualifier must match a definition registered under that exact name, otherwise get
        // throws when this resolves.
        return CaptionsApiService(scope.get(named("internetAvailabilityInterceptor")))
    }
}
