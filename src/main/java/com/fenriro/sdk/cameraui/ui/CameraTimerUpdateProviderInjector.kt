package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import unnamed.KoinHolder
import unnamed.Qualifier

// Lazily resolves a CameraTimerUpdateProvider from the component's dependency container.
public class CameraTimerUpdateProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<*>?
) : Function0<CameraTimerUpdateProvider> {

    /**
     * No caching: each invoke resolves through the container tied to callbacks, forwarding
     * qualifier and parameters untouched.
     */
    override fun invoke(): CameraTimerUpdateProvider =
        KoinHolder.getKoin(callbacks)
            .resolve(CameraTimerUpdateProvider::class, qualifier, parameters)
}
