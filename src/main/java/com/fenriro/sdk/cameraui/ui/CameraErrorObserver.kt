/*
 * Shows a fixed camera-recording error snackbar and logs a warning whenever an error event arrives
 * with content still available.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar
import androidx.lifecycle.Observer

class CameraErrorObserver<T>(
    private val binding: FragmentCameraBinding,
) : Observer<Event<Throwable>?> {
    override fun onChanged(value: Event<Throwable>?) {
        // A null event, or one whose content call returns null, shows and logs nothing.
        value?.getContentIfNotHandled()?.let { error ->
            binding.cameraParentView.showSnackbar(R.string.err_camera_recording)
            SdkLogger.warning("CameraFragment", "Camera error: $error")
        }
    }
}
