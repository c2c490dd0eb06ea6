/*
 * Runs when the auto-cut music panel finishes collapsing: it hides that panel, then gives board
 * gestures and navigation-button clicks back to the overlay.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateCollapseAutoCutMusicEnd(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        binding.editorAutoCutMusicParentView.visibility = View.INVISIBLE
        view.allowBoardGestures(true)
        view.enableClicksOnNavigationButtons(true)
    }
}
