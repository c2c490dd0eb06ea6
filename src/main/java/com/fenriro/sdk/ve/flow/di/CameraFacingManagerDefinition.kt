package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraFacingManager


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object CameraFacingManagerDefinition :
    Function2<DiScope, DiParametersHolder, CameraFacingManager> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): CameraFacingManager {
        // Both arguments are looked up by parameter type alone, with no qualifier, from the same
        // scope.
        return CameraFacingManager(
            cameraConfig = scope.get(),
            cameraPreference = scope.get()
        )
    }
}
