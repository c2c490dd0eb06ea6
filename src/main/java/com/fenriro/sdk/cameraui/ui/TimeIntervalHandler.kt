/*
 * Handles a new time interval by relabelling the interval button, then recomputing and applying
 * the fragment's timeline mode.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class TimeIntervalHandler(
    private val binding: FragmentCameraBinding,
    private val fragment: CameraFragment
) : ((Long) -> Unit) {

    /**
     * The label is formatted with the fragment's videoTimeIntervalFormatter first;
     * defineTimelineMode then runs before setTimeLineMode, in that order.
     */
    override operator fun invoke(timeIntervalLong: Long) {
        with(binding.cameraOverlayView.getCameraOverlayBinding()) {
            timeIntervalBtn.text = fragment.videoTimeIntervalFormatter.format(timeIntervalLong)
        }
        fragment.defineTimelineMode()
        fragment.setTimeLineMode()
    }
}
