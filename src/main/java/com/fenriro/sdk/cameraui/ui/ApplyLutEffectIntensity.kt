/*
 * Passes a LUT intensity value unchanged to the model's effect handler.
 */
package com.fenriro.sdk.cameraui.ui

import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.applyLutEffectIntensity(model: CameraViewModel, intensity: Float) {
    model.arEffectHandler.applyLutEffectIntensity(intensity)
}
