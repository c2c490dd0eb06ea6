/*
 * Koin definition that binds HardwareClassProvider to a new GLHardwareClassProvider built with no
 * arguments. Neither the scope nor the parameters are read.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.GLHardwareClassProvider
import com.fenriro.sdk.core.HardwareClassProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HardwareClassProviderDefinition : Function2<Scope, ParametersHolder, HardwareClassProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): HardwareClassProvider {
        return GLHardwareClassProvider()
    }
}
