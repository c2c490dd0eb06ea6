/*
 * Passes each mask applied flag straight through to the camera overlay view.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class MaskAppliedHandler(
    private val binding: FragmentCameraBinding
) : ((Boolean) -> Unit) {

    override operator fun invoke(isMaskApplied: Boolean) {
        binding.cameraOverlayView.setMaskApplied(isMaskApplied)
    }
}
