/*
 * Koin calls this definition to supply the camera's timer state provider. It constructs the
 * default implementation each time it is invoked.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.ve.flow.provider.DefaultTimerStateProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provides a [DefaultTimerStateProvider] as the [CameraTimerStateProvider].
 */
internal object CameraTimerStateProviderDefinition :
    Function2<Scope, ParametersHolder, CameraTimerStateProvider> {
    /**
     * The scope and parameters are unused, so no other registration is needed for this binding to
     * resolve.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraTimerStateProvider =
        DefaultTimerStateProvider()
}
