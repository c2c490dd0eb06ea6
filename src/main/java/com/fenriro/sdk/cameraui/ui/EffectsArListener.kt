/*
 * Shows each received list of AR effects on the camera overlay view, passing true as the second
 * argument only when the overlay's view state differs from the stored one.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.effects.CheckableArEffect

internal class EffectsArListener(
    private val binding: FragmentCameraBinding,
    private val state: CameraViewState
) : (List<CheckableArEffect>) -> Unit {

    override fun invoke(arEffects: List<CheckableArEffect>) {
        val cameraOverlayView = binding.cameraOverlayView
        cameraOverlayView.showEffects(arEffects, cameraOverlayView.getCameraViewState() != state)
    }
}
