/*
 * Click action that opens the green screen dialog after preparing overlay and view model state.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView

internal class GreenScreenDialogAction(
    private val cameraOverlayView: CameraOverlayView,
    private val fragment: CameraFragment
) : (View) -> Unit {
    /**
     * Order: beauty intensity is reset and the view model is told first, then the dialog opens
     * under tag "GreenScreenDialog"; the clicked view is unused.
     */
    override fun invoke(v: View) {
        cameraOverlayView.resetBeautyIntensity()
        fragment.cameraViewModel.handleGreenScreen()
        fragment.openDialogFragment(GreenScreenDialog.newInstance(), "GreenScreenDialog")
    }
}
