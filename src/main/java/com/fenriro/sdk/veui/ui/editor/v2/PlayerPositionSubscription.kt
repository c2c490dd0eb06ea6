package com.fenriro.sdk.veui.ui.editor.v2

/**
 * Suspends while sending each player position to a new collector, until cancelled or the flow
 * ends.
 */
private suspend fun VideoEditorV2ViewModel.collectPlayerPosition() {
    videoPlayerHelper.playerPositionFlow.collect(
        PlayerPositionCollector(this)
    )
}
