/*
 * Passes each flashlight on or off flag directly to the camera overlay view.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class FlashlightHandler(
    private val binding: FragmentCameraBinding
) : ((Boolean) -> Unit) {

    override operator fun invoke(isFlashlightEnabled: Boolean) {
        binding.cameraOverlayView.enableFlashlight(isFlashlightEnabled)
    }
}
