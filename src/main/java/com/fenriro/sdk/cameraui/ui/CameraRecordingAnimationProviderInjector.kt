package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import unnamed.KoinHolder
import unnamed.Qualifier

// Lazily resolves a CameraRecordingAnimationProvider from the component's dependency container.
public class CameraRecordingAnimationProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<*>?
) : Function0<CameraRecordingAnimationProvider> {

    /**
     * Nothing is cached here, so every invoke asks the container again; a null qualifier or
     * parameters are forwarded as given.
     */
    override fun invoke(): CameraRecordingAnimationProvider =
        KoinHolder.getKoin(callbacks).resolve(
            CameraRecordingAnimationProvider::class, qualifier, parameters
        )
}
