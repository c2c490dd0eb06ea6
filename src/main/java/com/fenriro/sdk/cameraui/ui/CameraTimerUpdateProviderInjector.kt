/*
 * Wraps a Koin lookup of CameraTimerUpdateProvider in a no-argument function, keeping the
 * component, qualifier and optional parameters until invoke.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Lazily resolves a CameraTimerUpdateProvider from the component's dependency container.
public class CameraTimerUpdateProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<CameraTimerUpdateProvider> {

    /**
     * Each call repeats the lookup against the component's Koin instance; with no matching
     * definition, Koin's get throws here.
     */
    override fun invoke(): CameraTimerUpdateProvider =
        callbacks.getKoin()
            .get(CameraTimerUpdateProvider::class, qualifier, parameters)
}
