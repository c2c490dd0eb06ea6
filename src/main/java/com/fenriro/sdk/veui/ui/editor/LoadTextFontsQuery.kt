package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

/**
 * Loads the text on video typefaces from the view model's typeface provider
 */
internal class LoadTextFontsQuery(
    private val viewModel: EditorViewModel
) {

    /**
     * Suspends on the provider call, and the shown caller wraps it in the IO dispatcher.
     */
    suspend operator fun invoke(): List<TextOnVideoTypeface> {
        return viewModel.typefaceProvider.getTextOnVideoTypefaceResources()
    }
}
