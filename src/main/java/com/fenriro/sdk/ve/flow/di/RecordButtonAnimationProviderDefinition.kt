package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.ve.flow.provider.RecordButtonAnimationProvider


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object RecordButtonAnimationProviderDefinition :
    Function2<DiScope, DiParametersHolder, CameraRecordingAnimationProvider> {
    /**
     * Binds the flow's RecordButtonAnimationProvider to the camera UI's
     * CameraRecordingAnimationProvider type and takes nothing from scope.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): CameraRecordingAnimationProvider =
        RecordButtonAnimationProvider()
}
