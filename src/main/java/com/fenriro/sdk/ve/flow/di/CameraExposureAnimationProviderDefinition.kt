/*
 * Binds CameraExposureAnimationProvider to a new SimpleExposureAnimationProvider on each
 * invocation, without consulting the scope or parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.ve.flow.provider.SimpleExposureAnimationProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraExposureAnimationProviderDefinition : Function2<Scope, ParametersHolder, CameraExposureAnimationProvider> {
    override operator fun invoke(
            scope: Scope,
            parameters: ParametersHolder,
    ): CameraExposureAnimationProvider {
        // Consumers see only the interface, so a different animation type can be swapped in here
        // alone.
        return SimpleExposureAnimationProvider()
    }
}
