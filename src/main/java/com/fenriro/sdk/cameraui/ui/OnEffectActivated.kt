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
    thisApply: CameraViewModel,
    imageLoader: ImageLoader
) {
    // Skips the effect player call when no action provider is set or its activation action is
    // empty.
    thisApply.arEffectActionProvider
        .value
        ?.doOnActivate()
        ?.takeIf { it.isNotEmpty() }
        ?.let { thisApply.arEffectHandler.invokeEffectPlayerMethod(it) }

    thisApply.checkableThumbsHolder.doOnFirstChecked { thisApply.applySelectedBackground(this, imageLoader) }
}
