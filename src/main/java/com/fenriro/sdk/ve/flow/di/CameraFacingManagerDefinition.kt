/*
 * Builds a CameraFacingManager for Koin, resolving both its CameraConfig and its CameraPreference
 * by type from the given scope, so both must be registered there.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraFacingManager


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraFacingManagerDefinition :
    Function2<Scope, ParametersHolder, CameraFacingManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraFacingManager {
        return CameraFacingManager(
            cameraConfig = scope.get(),
            cameraPreference = scope.get()
        )
    }
}
