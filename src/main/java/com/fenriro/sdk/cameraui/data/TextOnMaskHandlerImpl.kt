package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.TextOnMaskHandler

/**
 * Writes the text into the mask the camera has applied, through the camera's own effect handler.
 */
internal class TextOnMaskHandlerImpl : TextOnMaskHandler {
    // Set as the camera's view model is built (CameraViewModelDefinition)
    var cameraAREffectHandler: CameraAREffectHandler? = null

    override fun applyText(text: String, colorForeground: Int) {
        cameraAREffectHandler?.applyTextToEffect(text, colorForeground)
    }
}
