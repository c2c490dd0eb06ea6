/*
 * Sends the current AR effect action's stop hook to the effect player; with no action set, nothing
 * happens.
 */
package com.fenriro.sdk.cameraui.ui

import kotlinx.coroutines.CoroutineScope

internal suspend fun CameraViewModel.stopVideoRecordingCoroutine(scope: CoroutineScope) {
    arEffectActionProvider.value?.let { arAction ->
        arEffectHandler.invokeEffectPlayerMethod(
            arAction.doOnStopRecording(buildArEffectActionParams(arAction))
        )
    }
}
