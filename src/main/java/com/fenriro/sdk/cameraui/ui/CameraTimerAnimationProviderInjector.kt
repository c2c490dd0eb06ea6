/*
 * Wraps a Koin lookup of CameraTimerAnimationProvider in a no-argument function, storing the
 * component, qualifier and optional parameters for use at invoke time.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Lazily resolves a CameraTimerAnimationProvider from the component's dependency container.
public class CameraTimerAnimationProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<CameraTimerAnimationProvider> {

    /**
     * Every invoke repeats the lookup, and Koin's get throws if no matching definition exists, so
     * call only after modules load.
     */
    override fun invoke(): CameraTimerAnimationProvider =
        callbacks.getKoin()
            .get(CameraTimerAnimationProvider::class, qualifier, parameters)
}
