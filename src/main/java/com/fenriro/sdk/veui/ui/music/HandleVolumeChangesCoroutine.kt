package com.fenriro.sdk.veui.ui.music

import kotlinx.coroutines.delay

private const val HANDLE_VOLUME_CHANGES_DELAY = 100L

internal suspend fun MusicEditorViewModel.handleVolumeChangesCoroutine() {
    // Waits briefly, then rewinds to the start and pauses as a user action.
    delay(HANDLE_VOLUME_CHANGES_DELAY)
    seekToPlayerPosition(0)
    setPlayState(playing = false)
}
