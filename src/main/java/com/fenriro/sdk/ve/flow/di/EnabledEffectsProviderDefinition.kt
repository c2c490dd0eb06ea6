/*
 * Supplies a new DefaultEnabledFxEffectsProvider as the EnabledEffectsProvider each time it is
 * invoked; neither the Koin scope nor the injection parameters are read.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.ve.flow.provider.DefaultEnabledFxEffectsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EnabledEffectsProviderDefinition : Function2<Scope, ParametersHolder, EnabledEffectsProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EnabledEffectsProvider {
        return DefaultEnabledFxEffectsProvider()
    }
}
