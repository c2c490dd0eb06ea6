/*
 * Reads resources from the Background effect folder under effects storage through an action
 * provider and passes them to the thumbnail holder.
 */
package com.fenriro.sdk.cameraui.ui

import kotlinx.coroutines.CoroutineScope
import java.io.File

internal suspend fun CoroutineScope.requestGreenScreenResources(
    model: CameraViewModel
) {
    val backgroundEffectPath = File(
        model.arEffectHandler.storageEffectsDir,
        "Background"
    )

    val resources = model.arEffectHandler
        .buildActionProvider(backgroundEffectPath.absolutePath)
        .provideResources()

    model.checkableThumbsHolder.prepareResources(resources)
}
