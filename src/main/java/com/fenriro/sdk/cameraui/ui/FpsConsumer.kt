/*
 * Logs each render frames-per-second value at debug level and forwards it unchanged to the camera
 * overlay view.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger

internal class FpsConsumer(
    private val binding: FragmentCameraBinding
) : (Int) -> Unit {
    override fun invoke(renderFpsValue: Int) {
        SdkLogger.debug(
            tag = "CameraFragment",
            message = "Camera render fps = $renderFpsValue",
        )
        binding.cameraOverlayView.setRenderFps(renderFpsValue)
    }
}
