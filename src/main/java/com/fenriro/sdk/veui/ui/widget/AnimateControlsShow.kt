/*
 * Shows the editor options only when show is true; when show is false it does nothing.
 */
package com.fenriro.sdk.veui.ui.widget

internal class AnimateControlsShow(
    private val show: Boolean,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        if (show) {
            view.showEditorOptions(true)
        }
    }
}
