/*
 * Sends each received luts list to the camera overlay view, with the second argument true only
 * when the overlay's current view state is not the constructor's state.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.effects.CheckableArEffect

internal class EffectsLutsListener(
    private val binding: FragmentCameraBinding,
    private val state: CameraViewState
) : (List<CheckableArEffect>) -> Unit {

    override fun invoke(luts: List<CheckableArEffect>) {
        binding.cameraOverlayView.showEffects(luts, binding.cameraOverlayView.getCameraViewState() != state)
    }
}
