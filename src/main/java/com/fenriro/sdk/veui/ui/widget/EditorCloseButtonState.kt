package com.fenriro.sdk.veui.ui.widget

/**
 * The editor's close button: NORMAL, or DRAFTS when a draft is being edited.
 */
enum class EditorCloseButtonState {
    NORMAL,
    DRAFTS
}
