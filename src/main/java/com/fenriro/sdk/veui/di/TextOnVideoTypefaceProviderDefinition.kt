package com.fenriro.sdk.veui.di

import android.content.Context
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.textonvideo.MainTextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TextOnVideoTypefaceProviderDefinition : Function2<Scope, ParametersHolder, TextOnVideoTypefaceProvider> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): TextOnVideoTypefaceProvider {
        // Requires a Context in the scope; a new typeface provider is built from it on each call,
        // with the fonts the SDK brings for the text styles.
        return MainTextOnVideoTypefaceProvider(context = scope.get<Context>(), fontsArrayResId = R.array.text_style_fonts)
    }
}
