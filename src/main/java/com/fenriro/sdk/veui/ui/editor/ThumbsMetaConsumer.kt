package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * Forwards each ResultVideoThumbsMeta from ThumbCollectorThread unchanged to the editor overlay
 * view.
 */
private class ThumbsMetaConsumer(private val binding: FragmentEditorBinding) :
    (ThumbCollectorThread.ResultVideoThumbsMeta) -> Unit {
    override fun invoke(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.editorOverlayView.setThumbsMeta(meta)
    }
}
