/*
 * Delegates to the effect handler to reset applied effects.
 */
package com.fenriro.sdk.cameraui.ui

import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.resetCameraSettings(
    model: CameraViewModel
) {
    model.arEffectHandler.resetEffects()
}
