package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.ve.flow.provider.EmptyCameraTimerUpdateProvider


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Each call returns a new EmptyCameraTimerUpdateProvider; no dependencies come from the scope.
 */
internal object VeFlowKoinModuleDefinition54 : Function2<DiScope, DiParametersHolder, CameraTimerUpdateProvider> {
    override operator fun invoke(
        `$this$single`: DiScope,
        it: DiParametersHolder,
    ): CameraTimerUpdateProvider {
        return EmptyCameraTimerUpdateProvider()
    }
}
