package com.fenriro.sdk.veui.ui.music

import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel.MusicEditorViewState
import androidx.lifecycle.MediatorLiveData as CheckableColorsHolder

/**
 * Returns an observer that copies each emitted state into the holder unchanged.
 */
internal fun observeMusicEditorViewState(
    holder: CheckableColorsHolder<MusicEditorViewState>,
): (MusicEditorViewState) -> Unit = { state ->
    holder.value = state
}
