package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.ve.flow.provider.DefaultCameraTimerAnimationProvider


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object CameraTimerAnimationProviderDefinition: Function2<DiScope, DiParametersHolder, CameraTimerAnimationProvider> {
    /**
     * Has no dependencies: each invoke creates a new DefaultCameraTimerAnimationProvider, and
     * scope and parameters are unused.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): CameraTimerAnimationProvider = DefaultCameraTimerAnimationProvider()
}
