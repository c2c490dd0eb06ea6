/*
 * Sets every action view to INVISIBLE only when show is false; invisible views still keep their
 * layout space.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View

internal class HideActionViews(
    private val show: Boolean,
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        if (!show) {
            view.actionViews.forEach { it.visibility = View.INVISIBLE }
        }
    }
}
