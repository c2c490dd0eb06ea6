/*
 * Logs an ISO and exposure-time pair at debug level, then passes both values to the camera
 * overlay.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger

internal class ExposureInfoConsumer(
    private val binding: FragmentCameraBinding
) : (Pair<Int, Int>) -> Unit {
    override fun invoke(captureInfo: Pair<Int, Int>) {
        SdkLogger.debug(
            "CameraFragment",
            "Camera iso = ${captureInfo.first} time = ${captureInfo.second}"
        )
        // The pair's first value goes in as ISO and its second as time, in that order.
        binding.cameraOverlayView.setExposureInfo(captureInfo.first, captureInfo.second)
    }
}
