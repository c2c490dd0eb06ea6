/*
 * Passes each color effect on or off flag straight to the camera overlay view, unchanged.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class ColorEffectHandler(
    private val binding: FragmentCameraBinding
) : ((Boolean) -> Unit) {

    override operator fun invoke(isColorEffectApplied: Boolean) {
        binding.cameraOverlayView.setColorEffectApplied(isColorEffectApplied)
    }
}
