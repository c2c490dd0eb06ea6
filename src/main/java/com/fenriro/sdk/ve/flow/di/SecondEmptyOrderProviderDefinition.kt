/*
 * Returns a new EmptyOrderProvider as an OrderProvider on each call and ignores scope and
 * parameters, the same result EmptyOrderProviderDefinition gives from a separate object.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.ve.flow.provider.EmptyOrderProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SecondEmptyOrderProviderDefinition : Function2<Scope, ParametersHolder, OrderProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OrderProvider {
        return EmptyOrderProvider()
    }
}
