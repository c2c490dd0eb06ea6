/*
 * Click action that shows the config viewer's parent view again, setting it to VISIBLE.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View
import androidx.core.view.isVisible
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding

internal class ConfigViewerShowAction(private val binding: ViewCameraConfigViewerBinding) :
    ((View) -> Unit) {
    /**
     * The clicked view argument is unused; the bound parent view changes.
     */
    override operator fun invoke(view: View) {
        binding.cameraConfigViewerParentView.isVisible = true
    }
}
