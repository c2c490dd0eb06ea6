/*
 * Supplies an UnavailableNetworkExceptionProvider as the NetworkExceptionProvider, so its
 * throwException raises VideoEditorNetworkUnavailableException; scope and parameters are ignored.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NetworkExceptionProviderDefinition : Function2<Scope, ParametersHolder, NetworkExceptionProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NetworkExceptionProvider = UnavailableNetworkExceptionProvider()
}
