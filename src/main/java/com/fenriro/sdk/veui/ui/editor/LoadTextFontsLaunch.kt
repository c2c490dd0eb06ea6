package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.getTextStyleFonts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * A coroutine body that runs the LoadTextFontsQuery query on the IO dispatcher and updates the value with the result
 */
internal class LoadTextFontsLaunch(
    private val viewModel: EditorViewModel,
    private val textEffect: ObjectEffect.TextEffect?
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Font loading runs on the IO dispatcher, and the result is assigned back on the caller's
        // context after withContext returns.
        val typefaces = withContext(CoroutineDispatcherProvider.IO) {
            LoadTextFontsQuery(viewModel).invoke()
        }

        // Only a text effect with the "None" style gets the plain font list
        val textStyleId = textEffect?.appearanceParams?.textStyleId
        // Any other style id gets the style-specific font list built from the same typefaces.
        if (textStyleId == TextStyleType.None.id) {
            viewModel.textFontsData.value = typefaces
        } else {
            viewModel.textFontsData.value = getTextStyleFonts(typefaces)
        }
    }
}
