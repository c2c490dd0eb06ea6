/*
 * Resets the overlay's deletable entry, reaching it through the fragment binding.
 */
package com.fenriro.sdk.cameraui.ui

internal class ResetDeletableEntryAction(
    private val fragment: CameraFragment
) : (() -> Unit) {
    override operator fun invoke() {
        // The binding is read at call time, so it must exist then.
        fragment.binding.cameraOverlayView.resetDeletableEntry()
    }
}
