package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.ViewProvider

/**
 * Shows where a tap set the exposure.
 */
interface CameraExposureAnimationProvider : ViewProvider {
    fun animateStartExposure()

    fun animateCancelExposure()
}
