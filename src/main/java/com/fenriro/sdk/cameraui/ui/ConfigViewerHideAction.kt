/*
 * Click action that hides the config viewer's parent view, setting it to GONE through androidx
 * isVisible.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View
import androidx.core.view.isVisible
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding

internal class ConfigViewerHideAction(private val binding: ViewCameraConfigViewerBinding) :
    (View) -> Unit {

    /**
     * The clicked view is ignored; only the bound parent view changes.
     */
    override operator fun invoke(view: View) {
        binding.cameraConfigViewerParentView.isVisible = false
    }
}
