/*
 * Posts the camera session helper's current session to observers, wrapped in a one-shot Event.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.CoroutineScope

internal suspend fun CameraViewModel.updateCurrentSessionCoroutine(scope: CoroutineScope) {
    currentSessionData.postValue(Event(cameraSessionHelper.getCurrentSession()))
}
