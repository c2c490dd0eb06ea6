/*
 * No-op callback used as the default confirm handler of a confirmation dialog.
 */
package com.fenriro.sdk.veui.ui.editor.v2

/**
 * @see VideoEditorV2Fragment.showConfirmationDialogInternal
 */
private object DefaultConfirmAction : () -> Unit {
    override fun invoke() = Unit
}
