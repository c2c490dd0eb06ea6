package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Forwards every state of [stateFlow] to the current state data of [model].
 */
internal suspend fun CoroutineScope.collectCurrentState(
    stateFlow: Flow<AudioBrowserState?>, model: AudioBrowserV1ViewModel
) {
    // Suspends until the flow completes; a null state is also written, clearing the current state.
    stateFlow.collect {
        model._currentStateData.value = it
    }
}
