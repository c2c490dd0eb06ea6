package com.fenriro.sdk.core.data

/**
 * Puts user text onto the text area of the active mask effect.
 */
interface TextOnMaskHandler {
    fun applyText(text: String, colorForeground: Int)
}
