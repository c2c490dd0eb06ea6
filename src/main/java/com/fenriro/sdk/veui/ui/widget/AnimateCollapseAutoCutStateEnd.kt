/*
 * Runs when a collapse ends: it hides the given parent view and turns navigation clicks back on,
 * leaving board gestures unchanged.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View

internal class AnimateCollapseAutoCutStateEnd(
    private val parentView: View,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        parentView.visibility = View.INVISIBLE
        view.enableClicksOnNavigationButtons(true)
    }
}
