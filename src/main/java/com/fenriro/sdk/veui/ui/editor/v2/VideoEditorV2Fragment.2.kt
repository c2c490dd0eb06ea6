package com.fenriro.sdk.veui.ui.editor.v2

/**
 * Log tag for the v2 editor classes in this package.
 */
const val LOG_TAG_EDITOR_V2 = "VideoEditorV2"
