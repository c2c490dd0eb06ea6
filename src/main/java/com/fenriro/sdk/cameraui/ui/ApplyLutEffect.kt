/*
 * Forwards a chosen color effect to the model's effect handler as a LUT effect.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.applyLutEffect(model: CameraViewModel, colorEffect: ArEffect) {
    model.arEffectHandler.applyLutEffect(colorEffect)
}
