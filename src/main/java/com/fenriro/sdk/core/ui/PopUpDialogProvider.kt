package com.fenriro.sdk.core.ui

import android.view.View
import android.widget.PopupWindow

/**
 * Shows a two-action popup next to [anchor] inside [parent] and returns the shown window.
 */
interface PopUpDialogProvider {
    fun show(
        parent: View,
        anchor: View,
        doOnFirstAction: () -> Unit,
        doOnSecondAction: () -> Unit
    ): PopupWindow
}
