/*
 * Sets every action view to VISIBLE only when show is true; when show is false it does nothing.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View

internal class ShowActionViews(
    private val show: Boolean,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        if (show) {
            view.actionViews.forEach { it.visibility = View.VISIBLE }
        }
    }
}
