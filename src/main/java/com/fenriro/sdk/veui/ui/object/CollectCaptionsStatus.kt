package com.fenriro.sdk.veui.ui.`object`

/**
 * Suspends while the flow emits; CaptionsStatusCollector receives each status.
 */
private suspend fun ObjectEffectEditorViewModel.collectCaptionsStatus() {
    captionsProcess
        .statusFlow
        .collect(CaptionsStatusCollector(this))
}
