/*
 * Resets zoom, clears every recording in the session, then posts a one-shot clear event.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.data.CameraZoomHandler
import com.fenriro.sdk.core.ui.Event

internal suspend fun CameraViewModel.clearLastSessionCoroutine() {
    CameraZoomHandler.reset()
    cameraSessionHelper.clearAllRecordings()
    clearSessionData.postValue(Event(Unit))
}
