/*
 * Converts each recording Speed with CameraSpeed.fromSpeed and shows the result as the overlay's
 * speed icon.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Speed

internal class RecordingSpeedIconHandler(
    private val binding: FragmentCameraBinding
) : ((Speed) -> Unit) {

    override operator fun invoke(speedValue: Speed) {
        binding.cameraOverlayView.setRecordingSpeedIcon(CameraSpeed.fromSpeed(speedValue))
    }
}
