/*
 * Hands each boolean, unchanged, to the overlay's setMuteMicEnabled.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class MuteMicHandler(
    private val binding: FragmentCameraBinding
) : ((Boolean) -> Unit) {

    override operator fun invoke(isMicEnabled: Boolean) {
        binding.cameraOverlayView.setMuteMicEnabled(isMicEnabled)
    }
}
