package com.fenriro.sdk.cameraui.ui

import kotlinx.coroutines.CoroutineScope
import java.io.File

internal suspend fun CoroutineScope.requestGreenScreenResources(
    thisApply: CameraViewModel
) {
    // Resources come from the "Background" effect in the storage effects directory and go to the
    // thumbs holder.
    val backgroundEffectPath = File(
        thisApply.arEffectHandler.storageEffectsDir,
        "Background"
    )

    val resources = thisApply.arEffectHandler
        .buildActionProvider(backgroundEffectPath.absolutePath)
        .provideResources()

    thisApply.checkableThumbsHolder.prepareResources(resources)
}
