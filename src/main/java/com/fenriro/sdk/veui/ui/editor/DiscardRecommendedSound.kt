package com.fenriro.sdk.veui.ui.editor

/**
 * Clears tracks loaded by autoCutMusicHelper; call it from a coroutine.
 */
internal suspend fun EditorViewModel.discardRecommendedSoundHelper() = autoCutMusicHelper.clearLoadedTracks()
