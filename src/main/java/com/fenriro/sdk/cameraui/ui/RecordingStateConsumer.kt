/*
 * Logs each recording-state change and starts the overlay's recording animation only when the
 * value reports that recording began.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger

internal class RecordingStateConsumer(
    private val binding: FragmentCameraBinding
) : (Boolean) -> Unit {
    override fun invoke(started: Boolean) {
        SdkLogger.debug(
            message = "recordingChanged STARTED: $started",
            tag = "CameraFragment"
        )
        // A false value is only logged; nothing on the overlay is stopped or reset here.
        if (started) {
            binding.cameraOverlayView.startRecordingAnimation()
        }
    }
}
