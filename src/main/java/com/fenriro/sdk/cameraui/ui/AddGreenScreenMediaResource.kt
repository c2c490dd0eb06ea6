package com.fenriro.sdk.cameraui.ui

import android.net.Uri
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.addGreenScreenMediaResource(model: CameraViewModel, uri: Uri, imageLoader: ImageLoader) {
    val resource = model.simpleMediaDataProvider.convertToImageResource(uri)
        .let { model.validate(it, imageLoader) }
    SdkLogger.debug("GreenScreenDialog", "Obtained green screen resource = $resource")
    // Green screen is enabled before the resource is toggled; the toggle selects it, and skips a
    // resource that is selected already.
    model.arEffectHandler.enableGreenScreen(true)
    model.toggleGreenScreenResource(resource, imageLoader)
}
