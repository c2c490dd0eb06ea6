/*
 * Shows a fixed out-of-space recording snackbar when an event arrives. The event carries only
 * Unit, so just its presence matters.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar
import androidx.lifecycle.Observer

class NoSpaceRecordingObserver<T>(
    private val binding: FragmentCameraBinding
) : Observer<Event<Unit>?> {

    override fun onChanged(value: Event<Unit>?) {
        // Null events and events with no returned content show nothing.
        value?.getContentIfNotHandled()?.let {
            binding.cameraParentView.showSnackbar(R.string.err_no_space_left_recording)
        }
    }
}
