/*
 * Passes each green screen on or off flag straight to the camera overlay view.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class GreenScreenHandler(
    private val binding: FragmentCameraBinding
) : ((Boolean) -> Unit) {

    override fun invoke(isGreenScreenApplied: Boolean) {
        binding.cameraOverlayView.enableGreenScreen(isGreenScreenApplied)
    }
}
