package com.fenriro.sdk.veui.ui.music

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.stopVoiceRecordingPlayLaunch(
    model: MusicEditorViewModel,
) {
    model.setPlayState(false)
    // Pause, then rewind, so the next playback starts from the beginning.
    model.seekToPlayerPosition(0)
}
