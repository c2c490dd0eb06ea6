/*
 * Hands a finished video recording to the camera session helper for saving, along with effects
 * prepared for serialization and the picture-in-picture state.
 */
package com.fenriro.sdk.cameraui.ui

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import com.fenriro.android.sdk.camera.VideoRecordingResult

internal fun CoroutineScope.saveFinishedRecording(model: CameraViewModel, finishedRecording: VideoRecordingResult, additionalAudioSourceUri: Uri?) {
    // Picture-in-picture counts as in progress when its source params hold a uri.
    val isPipInProgress = model.pipSourceParams?.params?.uri != null
    model.cameraSessionHelper.saveRecording(
        Uri.fromFile(finishedRecording.videoFile()),
        model.prepareEffectsForSerialization(),
        isPipInProgress,
        model.getVideoType(isPipInProgress, false),
        finishedRecording.hasAudio(),
        additionalAudioSourceUri ?: Uri.EMPTY
    )
}
