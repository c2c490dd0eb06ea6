package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig

import unnamed.DiParametersHolder
import unnamed.DiScope

internal object CameraMuteMicConfigDefinition : (DiScope, DiParametersHolder) -> CameraMuteMicConfig {
    /**
     * Uses the no-argument constructor; any passed parameters are ignored.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder) = CameraMuteMicConfig()
}
