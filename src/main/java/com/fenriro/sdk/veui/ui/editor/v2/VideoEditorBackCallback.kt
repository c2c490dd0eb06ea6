/*
 * Handles back presses for the editor and is enabled from creation. When the view model reports
 * changes, it shows a reset-all confirmation whose confirm action closes the editor. Otherwise it
 * closes at once.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.activity.OnBackPressedCallback

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.domain.EditorAlertType

/**
 * @see VideoEditorV2Fragment.onBackCallback
 */
private class VideoEditorBackCallback(
    private val fragment: VideoEditorV2Fragment
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val changed = fragment.viewModel.containsChanges()
        SdkLogger.debug("VideoEditorV2", "handleOnBackPressed changed = $changed")
        if (changed) {
            fragment.showConfirmationDialogInternal(EditorAlertType.RESET_ALL, { close() })
        } else {
            close()
        }
    }

    fun close() {
        SdkLogger.debug("VideoEditorV2", "Close")
        fragment.viewModel.clearEffects()
        // Disabled before the back press is dispatched again, otherwise the dispatcher would route
        // it straight back to this callback.
        isEnabled = false
        fragment.activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
