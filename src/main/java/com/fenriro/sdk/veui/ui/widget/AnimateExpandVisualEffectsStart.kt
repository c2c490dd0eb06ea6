/*
 * Runs when the visual effects panel starts expanding: it shows the visual and time effects panel,
 * clears the visual effects adapter, hides actions and blocks board gestures and navigation
 * clicks.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateExpandVisualEffectsStart(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        binding.editorVisualAndTimeEffectsParentView.visibility = View.VISIBLE
        view.visualEffectsAdapter.clear()
        view.showActions(false)
        view.allowBoardGestures(false)
        view.enableClicksOnNavigationButtons(false)
    }
}
