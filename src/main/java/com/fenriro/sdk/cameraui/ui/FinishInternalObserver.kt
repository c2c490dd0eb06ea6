package com.fenriro.sdk.cameraui.ui

import androidx.activity.ComponentActivity
import com.fenriro.sdk.core.ui.Event
import androidx.lifecycle.Observer

public class FinishInternalObserver<T : Unit>(
    private val fragment: CameraFragment,
    private val close: Boolean
) : Observer<Event<T>?> {
    override fun onChanged(event: Event<T>?) {
        // The event's content is taken once, so a redelivered event does nothing; clearSessionData
        // observers are removed so this fragment stops reacting.
        event?.getContentIfNotHandled()?.let {
            fragment.cameraViewModel.clearSessionData
                .removeObservers(fragment.viewLifecycleOwner)
            fragment.cameraViewModel.videoRecordingTimeline.clear()
            // Closing also drops music, LUT and mask before going back; the camera as the first
            // screen leaves the flow rather than popping itself off an empty container.
            if (close) {
                fragment.cameraViewModel.clearMusicTrack()
                fragment.cameraViewModel.cancelLut()
                fragment.cameraViewModel.cancelMask()
                val activity: ComponentActivity? = fragment.activity
                if (fragment.parentFragmentManager.backStackEntryCount <= 1) activity?.finish() else activity?.onBackPressed()
            } else {
                fragment.cameraViewModel.updateCurrentSession()
            }
        }
    }
}
