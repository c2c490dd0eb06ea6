/*
 * Binds CameraTimerUpdateProvider to a new EmptyCameraTimerUpdateProvider on each invocation,
 * ignoring the scope and parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.ve.flow.provider.EmptyCameraTimerUpdateProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraTimerUpdateProviderDefinition : Function2<Scope, ParametersHolder, CameraTimerUpdateProvider> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CameraTimerUpdateProvider {
        // Switching timer behaviour means replacing only this returned type.
        return EmptyCameraTimerUpdateProvider()
    }
}
