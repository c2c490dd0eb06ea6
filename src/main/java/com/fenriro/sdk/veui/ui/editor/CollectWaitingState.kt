package com.fenriro.sdk.veui.ui.editor

private suspend fun EditorFragment.collectWaitingState(viewModel: EditorViewModel) {
    // Suspends while collecting; each waitingState value goes to handleWaitingState.
    viewModel.waitingState.collect { handleWaitingState(it) }
}
