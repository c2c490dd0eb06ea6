package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.TextOnMaskHandler

/**
 * Writes the text into the mask the camera has applied.
 */
internal class TextOnMaskHandlerImpl(private val cameraAREffectHandler: CameraAREffectHandler) : TextOnMaskHandler {
    override fun applyText(text: String, colorForeground: Int) = cameraAREffectHandler.applyTextToEffect(text, colorForeground)
}
