package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.delay

/**
 * Signals that effects are being loaded (restored from serialized state)
 */
internal suspend fun EditorViewModel.showEffectsLoading() {
    // Cancelling within 100 ms keeps the loading state from ever being shown.
    delay(100L)
    _waitingState.value = EditorViewModel.WaitingState.EffectsLoading
}
