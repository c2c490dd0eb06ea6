package com.fenriro.sdk.veui.ui.editor

/**
 * Clears previously loaded music tracks.
 */
internal suspend fun EditorViewModel.clearRecommendedSoundTracks() {
    // Only tracks held by the auto-cut music helper are cleared.
    autoCutMusicHelper.clearLoadedTracks()
}
