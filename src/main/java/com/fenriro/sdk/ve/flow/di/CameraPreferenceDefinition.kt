package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraPreference


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object CameraPreferenceDefinition :
    Function2<DiScope, DiParametersHolder, CameraPreference> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): CameraPreference {
        // The single constructor argument is resolved by type alone, with no qualifier.
        return CameraPreference(scope.get())
    }
}
