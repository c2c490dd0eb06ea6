package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.CoroutineScope

/**
 * A class that takes the editorViewModel.restartVideo() action
 */
internal class AutoCutMusicRestartAction(private val viewModel: EditorViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Restarts video playback through the view model from within the caller's coroutine.
        viewModel.restartVideo()
    }
}
