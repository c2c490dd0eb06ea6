/*
 * Binds CameraTimerAnimationProvider to a new DefaultCameraTimerAnimationProvider on every call,
 * without reading the scope or the call parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.ve.flow.provider.DefaultCameraTimerAnimationProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraTimerAnimationProviderDefinition: Function2<Scope, ParametersHolder, CameraTimerAnimationProvider> {
    /**
     * The result needs no other binding, so resolving it cannot fail on missing dependencies.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraTimerAnimationProvider = DefaultCameraTimerAnimationProvider()
}
