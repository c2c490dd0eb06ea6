/*
 * Koin definition that builds a new CameraMuteMicConfig with its default arguments and ignores
 * both the scope and the call parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraMuteMicConfigDefinition : (Scope, ParametersHolder) -> CameraMuteMicConfig {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = CameraMuteMicConfig()
}
