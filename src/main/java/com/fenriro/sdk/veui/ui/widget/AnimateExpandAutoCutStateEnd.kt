/*
 * Runs when an auto-cut state expansion ends: it hides the auto-cut music panel, asks the editor
 * surface container to re-measure and redraw, then turns navigation-button clicks back on.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateExpandAutoCutStateEnd(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        binding.editorAutoCutMusicParentView.visibility = View.INVISIBLE
        binding.editorSurfaceParentView.requestLayout()
        binding.editorSurfaceParentView.invalidate()
        view.enableClicksOnNavigationButtons(true)
    }
}
