/*
 * Runs when the auto-cut music panel finishes expanding: it asks the editor surface container to
 * re-measure and redraw, then turns navigation-button clicks back on.
 */
package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateExpandAutoCutMusicEnd(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        binding.editorSurfaceParentView.requestLayout()
        binding.editorSurfaceParentView.invalidate()
        view.enableClicksOnNavigationButtons(true)
    }
}
