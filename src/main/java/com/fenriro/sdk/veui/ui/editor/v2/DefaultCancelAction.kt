/*
 * No-op callback used as the default cancel handler of a confirmation dialog.
 */
package com.fenriro.sdk.veui.ui.editor.v2

/**
 * @see VideoEditorV2Fragment.showConfirmationDialogInternal
 */
private object DefaultCancelAction : () -> Unit {
    override fun invoke() = Unit
}
