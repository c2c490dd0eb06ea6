package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

private class UndoStateConsumer(private val binding: FragmentEditorBinding) :
    (Boolean) -> Unit {

    /**
     * The Boolean decides whether the overlay shows the undo control.
     */
    override fun invoke(canBeApplied: Boolean) {
        binding.editorOverlayView.showUndo(canBeApplied)
    }
}
