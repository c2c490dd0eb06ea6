/*
 * Builds a CameraPreference for Koin, passing its single constructor argument resolved from the
 * scope by the type that constructor expects.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraPreference


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraPreferenceDefinition :
    Function2<Scope, ParametersHolder, CameraPreference> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraPreference {
        return CameraPreference(scope.get())
    }
}
