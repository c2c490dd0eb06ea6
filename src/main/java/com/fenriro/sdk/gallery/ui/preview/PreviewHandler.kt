package com.fenriro.sdk.gallery.ui.preview

/**
 * Tells the gallery screens whether a full-screen preview is open, so only one opens at a time.
 */
internal class PreviewHandler {
    private var inProgress = false

    fun isInProgress() = inProgress

    fun startPreview() {
        inProgress = true
    }

    fun finishPreview() {
        inProgress = false
    }
}
