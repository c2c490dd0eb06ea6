/*
 * Adds a music track at the start time, or replaces one when in replace state, then shows
 * EditAudio and refreshes sound effects.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.data.TrackData

private suspend fun VideoEditorV2ViewModel.applyMusicTrack(track: TrackData, startPositionMs: Long) {
    val replace = inReplaceState
    timelineManager.addMusicEffect(track, startPositionMs, replace)
    setViewState(VideoEditorV2ViewModel.ViewState.EditAudio, false)
    updateSoundEffects()
}
