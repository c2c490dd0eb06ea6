/*
 * Clears the editor's overlay view; the fragment's binding must already exist.
 */
package com.fenriro.sdk.veui.ui.editor

class OverlayResetAction(private val fragment: EditorFragment): () -> Unit {
    override fun invoke() {
        fragment.binding.editorOverlayView.reset()
    }
}
