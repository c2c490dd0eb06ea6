package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.delay

private suspend fun EditorViewModel.runDraftSavingNotify() {
    // The waiting state changes only after 300 ms; cancelling this coroutine earlier skips it.
    delay(300L)
    _waitingState.value = EditorViewModel.WaitingState.DraftSaving
}
