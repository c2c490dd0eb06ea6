package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * A coroutine body that delays 200ms and then starts waiting for effect activation
 */
internal class EffectActivationStartLaunch(private val viewModel: EditorViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // If the coroutine is cancelled during this 200 ms delay, the waiting state is never set.
        delay(200)
        viewModel._waitingState.value = EditorViewModel.WaitingState.EffectActivation
    }
}
