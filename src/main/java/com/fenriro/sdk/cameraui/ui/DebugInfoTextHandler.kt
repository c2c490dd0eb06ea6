/*
 * Pushes each debug message string to the camera overlay view as its info text.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class DebugInfoTextHandler(
    private val binding: FragmentCameraBinding
) : (String) -> Unit {

    override operator fun invoke(debugMessage: String) {
        binding.cameraOverlayView.setCameraInfoText(debugMessage)
    }
}
