package com.fenriro.sdk.veui.ui.editor

/**
 * Runs the callback at once on the calling thread.
 */
private fun runAfterSerialization(doAfterSerialization: () -> Unit) {
    doAfterSerialization()
}
