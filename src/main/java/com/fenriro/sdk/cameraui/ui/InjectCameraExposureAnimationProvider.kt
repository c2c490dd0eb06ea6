/*
 * Looks up a CameraExposureAnimationProvider in the Koin container reached through the given
 * component callbacks, passing the optional qualifier and parameters. The lookup runs again on
 * every invoke, so whether instances repeat depends on the Koin declaration.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectCameraExposureAnimationProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> CameraExposureAnimationProvider {

    override fun invoke(): CameraExposureAnimationProvider =
        callbacks.getKoin().get(CameraExposureAnimationProvider::class, qualifier, parameters)
}
