/*
 * Forwards each new camera facing to the camera overlay view in the fragment binding, serving as a
 * plain (CameraFacing) -> Unit listener.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.android.sdk.camera.CameraFacing

internal class CameraFacingHandler(
    private val binding: FragmentCameraBinding
) : ((CameraFacing) -> Unit) {

    override fun invoke(newFacing: CameraFacing) {
        binding.cameraOverlayView.setCameraFacing(newFacing)
    }
}
