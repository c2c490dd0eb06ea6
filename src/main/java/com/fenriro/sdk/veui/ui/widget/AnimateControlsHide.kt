/*
 * Hides the editor options only when show is false; when show is true it does nothing.
 */
package com.fenriro.sdk.veui.ui.widget

internal class AnimateControlsHide(
    private val show: Boolean,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        if (!show) {
            view.showEditorOptions(false)
        }
    }
}
