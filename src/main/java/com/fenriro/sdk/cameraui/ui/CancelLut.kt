/*
 * Removes the active LUT effect through the model's effect handler.
 */
package com.fenriro.sdk.cameraui.ui

import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.cancelLut(model: CameraViewModel) {
    model.arEffectHandler.cancelLutEffect()
}
