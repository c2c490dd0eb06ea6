/*
 * Source of the typefaces offered for text on video, with an extension function that returns the
 * property as it stands.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

/**
 * Typefaces offered for text on video.
 */
interface TextOnVideoTypefaceProvider {
    val textOnVideoTypefaceResources: List<TextOnVideoTypeface>
}

fun TextOnVideoTypefaceProvider.getTextOnVideoTypefaceResources(): List<TextOnVideoTypeface> = textOnVideoTypefaceResources
