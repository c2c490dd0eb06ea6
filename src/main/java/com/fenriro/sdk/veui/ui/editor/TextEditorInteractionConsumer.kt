package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType

private class TextEditorInteractionConsumer(
    private val binding: FragmentEditorBinding, private val fragment: EditorFragment
) : (Event<InteractionOnVideoType>) -> Unit {

    override fun invoke(event: Event<InteractionOnVideoType>) {
        // Acts only on non-null contentIfNotHandled; a null actionCallback skips just the
        // notification, not the text editor.
        event.contentIfNotHandled?.also {
            binding.editorOverlayView.onShowTextEditor()
            fragment.actionCallback?.onEditorAddInteractionOnVideo()
        }
    }
}
