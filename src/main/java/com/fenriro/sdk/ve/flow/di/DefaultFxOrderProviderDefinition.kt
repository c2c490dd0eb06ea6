/*
 * Koin definition that returns a freshly constructed DefaultFxOrderProvider as the OrderProvider
 * on every call, taking nothing from the scope or the supplied parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.ve.flow.provider.DefaultFxOrderProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultFxOrderProviderDefinition : Function2<Scope, ParametersHolder, OrderProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OrderProvider {
        return DefaultFxOrderProvider()
    }
}
