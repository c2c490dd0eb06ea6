package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * A null state is forwarded to the overlay as is, not filtered here.
 */
class AutoCutMusicStateSetter(private val binding: FragmentEditorBinding) : (String?) -> Unit {
    override fun invoke(p1: String?) {
        binding.editorOverlayView.applyAutoCutMusicState(p1)
    }
}
