/*
 * Same reset as ResetDeletableEntryAction, kept as its own type for the cancel path.
 */
package com.fenriro.sdk.cameraui.ui

internal class ResetDeletableEntryOnCancelAction(
    private val fragment: CameraFragment
) : (() -> Unit) {
    override operator fun invoke() {
        fragment.binding.cameraOverlayView.resetDeletableEntry()
    }
}
