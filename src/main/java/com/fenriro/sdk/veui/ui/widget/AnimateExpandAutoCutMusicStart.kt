/*
 * Runs when the auto-cut music panel starts expanding: it shows the panel, hides the overlay's
 * actions and blocks board gestures and navigation clicks until an end callback restores them.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateExpandAutoCutMusicStart(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        binding.editorAutoCutMusicParentView.visibility = View.VISIBLE
        view.showActions(false)
        view.allowBoardGestures(false)
        view.enableClicksOnNavigationButtons(false)
    }
}
