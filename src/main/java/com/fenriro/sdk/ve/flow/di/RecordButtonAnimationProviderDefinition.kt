/*
 * Supplies RecordButtonAnimationProvider as the camera's CameraRecordingAnimationProvider,
 * constructed anew on each call.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.ve.flow.provider.RecordButtonAnimationProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RecordButtonAnimationProviderDefinition :
    Function2<Scope, ParametersHolder, CameraRecordingAnimationProvider> {
    /**
     * The scope and parameters are unused, so this binding depends on no other registration and
     * cannot fail resolving them.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraRecordingAnimationProvider =
        RecordButtonAnimationProvider()
}
