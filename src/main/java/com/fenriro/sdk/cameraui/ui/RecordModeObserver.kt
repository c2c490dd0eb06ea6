package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event
import androidx.lifecycle.Observer
import androidx.core.view.ViewCompat

class RecordModeObserver<T>(
    private val binding: FragmentCameraBinding
): Observer<Event<RecordMode>?> {
    override fun onChanged(value: Event<RecordMode>?) {
        value?.getContentIfNotHandled()?.let { recordMode ->
            // must be called when view was measured and laid out
            binding.cameraOverlayView.apply {
                // If the view is already measured and laid out -> call immediately
                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                    binding.cameraOverlayView.setRecordMode(recordMode)
                }
                // wait for first layout
                else {
                    // Each deferred event adds its own one-shot listener, so several pending modes
                    // are all applied on the next layout.
                    addOnLayoutChangeListener(
                        RecordModeOnLayoutChangeListener(
                            binding = binding,
                            newRecordMode = recordMode
                        )
                    )
                }
            }
        }
    }
}
