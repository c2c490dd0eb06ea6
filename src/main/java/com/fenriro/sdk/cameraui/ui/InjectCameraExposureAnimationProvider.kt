package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import unnamed.KoinHolder
import unnamed.Qualifier

class InjectCameraExposureAnimationProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> Any?)?
) : () -> CameraExposureAnimationProvider {

    /**
     * Each invocation repeats the Koin lookup with the stored qualifier and parameters; the result
     * isn't kept.
     */
    override fun invoke(): CameraExposureAnimationProvider =
        KoinHolder.koinOf(callbacks).get(CameraExposureAnimationProvider::class, qualifier, parameters)
}
