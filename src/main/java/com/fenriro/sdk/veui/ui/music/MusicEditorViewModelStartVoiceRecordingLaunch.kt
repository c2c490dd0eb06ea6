package com.fenriro.sdk.veui.ui.music

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.startVoiceRecordingLaunch(
    model: MusicEditorViewModel,
) {
    val recordLimitMs = model.run {
        // Time left from the recording start to the end of the video
        val audioTrackEndPosition =
            totalDurationMs - startVoiceRecordPosition
        audioTrackEndPosition
    }
    model.run {
        // Recording is capped at the time left to the video's end, e.g. 10000 − 4000 = 6000 ms.
        voiceRecorder.startRecording(recordLimitMs.toLong(), doOnMaxDurationReached = {
           stopApplyingVoiceRecording()
        })
    }
}
