/*
 * Receives each camera frame rate, logs it at debug level, and shows it on the overlay.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger

internal class FpsHandler(
    private val binding: FragmentCameraBinding
) : ((Int) -> Unit) {

    override operator fun invoke(fps: Int) {
        // Logged before display, so values appear in the log even if the overlay ignores them.
        SdkLogger.debug("CameraFragment", "Camera frames fps = $fps")
        binding.cameraOverlayView.setCameraFps(fps)
    }
}
