package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object CameraMuteMicConfigDefinition : (DiScope, DiParametersHolder) -> CameraMuteMicConfig {
    /**
     * Uses the no-argument constructor; any passed parameters are ignored.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder) = CameraMuteMicConfig()
}
