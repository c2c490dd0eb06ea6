/*
 * Returns a new CameraConfig built with its default constructor each time this Koin definition is
 * invoked, ignoring both the scope and the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraConfig


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraConfigDefinition : Function2<Scope, ParametersHolder, CameraConfig> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CameraConfig {
        return CameraConfig()
    }
}
