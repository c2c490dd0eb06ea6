/*
 * Runs when an expansion starts: it shows the given parent view, hides the overlay's actions and
 * blocks navigation clicks, leaving board gestures unchanged.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View

internal class AnimateExpandAutoCutStateStart(
    private val parentView: View,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        parentView.visibility = View.VISIBLE
        view.showActions(false)
        view.enableClicksOnNavigationButtons(false)
    }
}
