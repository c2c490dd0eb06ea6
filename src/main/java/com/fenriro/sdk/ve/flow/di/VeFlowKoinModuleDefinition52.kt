package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraConfig


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Built with CameraConfig's default constructor; nothing is taken from the scope.
 */
internal object VeFlowKoinModuleDefinition52 : Function2<DiScope, DiParametersHolder, CameraConfig> {
    override operator fun invoke(
        `$this$single`: DiScope,
        it: DiParametersHolder,
    ): CameraConfig {
        return CameraConfig()
    }
}
