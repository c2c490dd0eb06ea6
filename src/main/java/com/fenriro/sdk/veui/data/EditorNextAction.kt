/*
 * Models the editor's next step as one of two cases: show an alert whose positive and negative
 * callbacks default to no-ops, or run an action directly.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.domain.AlertType

sealed class EditorNextAction {
    /**
     * Show the dialog
     */
    data class ShowDialog(
        val alertType: AlertType,
        val positiveBlock:() -> Unit = {},
        val negativeBlock:() -> Unit = {}
    ) : EditorNextAction()
    /**
     * Perform action
     */
    data class DoActionNext(val onActionNext: () -> Unit) : EditorNextAction()
}
