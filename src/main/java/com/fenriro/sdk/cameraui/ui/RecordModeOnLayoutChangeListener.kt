/*
 * A one-shot layout listener that applies a stored record mode to the camera overlay on the next
 * layout pass of the view it is attached to.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

class RecordModeOnLayoutChangeListener(
    private val binding: FragmentCameraBinding,
    private val newRecordMode: RecordMode,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // The listener removes itself first so it acts once; otherwise each later layout would
        // reapply the same stored mode.
        view.removeOnLayoutChangeListener(this)
        binding.cameraOverlayView.setRecordMode(newRecordMode)
    }
}
