/*
 * When an event carrying a list of recorded video durations arrives, this class logs the list and
 * gives the same list to the camera overlay in two successive calls.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import androidx.lifecycle.Observer

class RecordingFinishedObserver<T>(
    private val binding: FragmentCameraBinding
) : Observer<Event<List<Long>>?> {
    override fun onChanged(value: Event<List<Long>>?) {
        value?.getContentIfNotHandled()?.let { videoDuration ->
            SdkLogger.debug(
                tag = "CameraFragment",
                message = "cameraRecordingFinished VIDEO_DURATIONS:$videoDuration",
            )
            // The durations are stored on the overlay first; the recording-finished call then
            // receives the same list.
            binding.cameraOverlayView.setVideoDurations(videoDuration)
            binding.cameraOverlayView.onVideoRecordingFinished(videoDuration)
        }
    }
}
