package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.ve.flow.provider.SimpleExposureAnimationProvider


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Each call returns a new SimpleExposureAnimationProvider and takes nothing from the scope or
 * parameters.
 */
internal object VeFlowKoinModuleDefinition45 : Function2<DiScope, DiParametersHolder, CameraExposureAnimationProvider> {
    override operator fun invoke(
            `$this$factory`: DiScope,
            it: DiParametersHolder,
    ): CameraExposureAnimationProvider {
        return SimpleExposureAnimationProvider()
    }
}
