package com.fenriro.sdk.veui.ui.widget

/**
 * What the editor's wait dialog waits for.
 */
enum class EditorWaitDialogState {
    SAVING,
    LOADING
}
