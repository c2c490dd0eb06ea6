/*
 * Runs when the visual and time effects panel finishes collapsing: it hides that panel, then gives
 * board gestures and navigation-button clicks back to the overlay.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateCollapseVisualEffectsEnd(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        binding.editorVisualAndTimeEffectsParentView.visibility = View.INVISIBLE
        view.allowBoardGestures(true)
        view.enableClicksOnNavigationButtons(true)
    }
}
