/*
 * Applies a mask effect and posts a black preview background unless it is a background mask with a
 * non-blank uri.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Color
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.applyMaskEffect(model: CameraViewModel, arEffect: ArEffect) {
    model.arEffectHandler.applyEffect(arEffect)
    val uri = arEffect.uri
    if (uri == null || uri.isBlank() || !arEffect.isBackgroundMask) {
        model._backgroundColor.postValue(Color.BLACK)
    }
}
