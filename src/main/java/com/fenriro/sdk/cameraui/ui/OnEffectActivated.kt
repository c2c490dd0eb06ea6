package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.domain.ImageLoader
import kotlinx.coroutines.CoroutineScope

/**
 * Method that will be executed when effect is activated.
 *
 * Actions provided by selected effect will be applied on the Effect
 * Player and background will be changed.
 */
internal suspend fun CoroutineScope.onEffectActivated(
    model: CameraViewModel,
    imageLoader: ImageLoader
) {
    // Skips the effect player call when no action provider is set or its activation action is
    // empty.
    model.arEffectActionProvider
        .value
        ?.doOnActivate()
        ?.takeIf { it.isNotEmpty() }
        ?.let { model.arEffectHandler.invokeEffectPlayerMethod(it) }

    model.checkableThumbsHolder.doOnFirstChecked { model.applySelectedBackground(this, imageLoader) }
}
