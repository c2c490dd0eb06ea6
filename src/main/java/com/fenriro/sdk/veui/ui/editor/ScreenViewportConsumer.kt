package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * Forwards each GlViewport value unchanged to the editor overlay view.
 */
private class ScreenViewportConsumer(private val binding: FragmentEditorBinding) :
    (GlViewport) -> Unit {

    override fun invoke(viewport: GlViewport) {
        binding.editorOverlayView.setScreenViewport(viewport)
    }
}
