/*
 * Wraps a Koin lookup of CameraRecordingAnimationProvider in a no-argument function, keeping the
 * component, qualifier and optional parameters until it is invoked.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Lazily resolves a CameraRecordingAnimationProvider from the component's dependency container.
public class CameraRecordingAnimationProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<CameraRecordingAnimationProvider> {

    /**
     * Each call repeats the lookup, so whether callers share one instance depends on how Koin
     * registers this type; a missing definition throws.
     */
    override fun invoke(): CameraRecordingAnimationProvider =
        callbacks.getKoin().get(
            CameraRecordingAnimationProvider::class, qualifier, parameters
        )
}
