/*
 * Sets a gallery resource as the green-screen background: it picks a background color, may reset
 * the preview, then sends the file to the effect player.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Color
import com.fenriro.sdk.core.domain.ArEffectActionParams
import com.fenriro.sdk.core.domain.GreenScreenActionDataProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.applySelectedBackground(
    model: CameraViewModel,
    resource: SimpleGalleryResource,
    imageLoader: ImageLoader
) {
    // Does nothing unless the current action provider is a green-screen one.
    val greenScreenDataProvider = model.arEffectActionProvider.value as? GreenScreenActionDataProvider ?: return
    // Pictures take their color from their bitmap; other resources use opaque black, rgba 0,0,0,1.
    val backgroundColor = if (resource is Picture) {
        model.getBackgroundColorString(imageLoader.getImageBitmap(resource.sourceUri))
    } else {
        model.rgbaString(0f, 0f, 0f, 1f)
    }
    model.arEffectHandler.setBackgroundColor(backgroundColor)

    // Only non-picture backgrounds reset the preview background when aspect fit is supported
    if (resource !is Picture && model.cameraConfig.supportsPreviewAspectFit) {
        model._backgroundColor.postValue(Color.BLACK)
    }
    val data = greenScreenDataProvider.doAction(ArEffectActionParams.BackgroundFile(resource))
    // The action result is sent only while this resource is still the model's last background
    // resource.
    if (model.lastBackgroundResource == resource) {
        model.arEffectHandler.invokeEffectPlayerMethod(data)
    }
}
