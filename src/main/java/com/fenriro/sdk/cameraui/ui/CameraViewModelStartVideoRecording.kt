/*
 * Starts AR-effect recording on the effect player through the current action's start hook, if an
 * action is set.
 */
package com.fenriro.sdk.cameraui.ui

import kotlinx.coroutines.CoroutineScope

internal suspend fun CameraViewModel.startVideoRecordingCoroutine(scope: CoroutineScope) {
    arEffectActionProvider.value?.let { arAction ->
        if (arAction.effectInfo.withAutoStop) {
            // Auto-stop effects set the requested recording length to the effect's own duration.
            requestedRecordingDurationMs = arAction.effectInfo.effectDuration
        }
        arEffectHandler.invokeEffectPlayerMethod(
            arAction.doOnStartRecording(buildArEffectActionParams(arAction))
        )
    }
}
