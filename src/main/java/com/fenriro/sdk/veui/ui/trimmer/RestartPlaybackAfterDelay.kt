/*
 * After a 100 ms pause, rewinds the model's player to zero and resumes playback.
 */
package com.fenriro.sdk.veui.ui.trimmer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.restartPlaybackAfterDelay(model: VideoTrimmerViewModel) {
    delay(100)
    model.videoPlayer?.seekTo(0, false)
    model.playVideo()
}
