/*
 * Passes the chosen audio track, or null, to the model's track holder.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.data.TrackData
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.setActiveAudioTrack(model: CameraViewModel, data: TrackData?) {
    model.audioTrackHolder.setAudioTrack(data)
}
