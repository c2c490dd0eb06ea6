/*
 * Builds a TextHelper for Koin from the application context and seven scoped lookups, then hands
 * them to the constructor in its own order.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.TextHelper


import org.koin.android.ext.koin.androidApplication
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object TextHelperDefinition :
    Function2<Scope, ParametersHolder, TextHelper> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): TextHelper {
        // Passes the Application's applicationContext rather than the scope's Context.
        // androidApplication() fails if Koin was started without an Application.
        val applicationContext = scope.androidApplication().applicationContext
        val colorProvider = scope.get<com.fenriro.sdk.veui.ui.TextOnVideoColorProvider>()
        val typefaceProvider = scope.get<com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider>()
        val timelineManager = scope.get<com.fenriro.sdk.veui.ui.editing.TimelineManager>()
        val editorConfig = scope.get<com.fenriro.sdk.veui.data.EditorConfig>()
        // This uses the same type and no qualifier as colorProvider, so both values come from one
        // definition and are the same object if that definition is a single.
        val secondColorProvider = scope.get<com.fenriro.sdk.veui.ui.TextOnVideoColorProvider>()
        val textStyles = scope.get<com.fenriro.sdk.core.render.text.TextStyles>()
        val textRenderManager = scope.get<com.fenriro.sdk.core.render.TextRenderManager>()
        // timelineManager is passed second although it was resolved fourth, because the
        // constructor order, not the lookup order, decides which parameter gets which value.
        return TextHelper(
            applicationContext,
            timelineManager,
            colorProvider,
            typefaceProvider,
            editorConfig,
            secondColorProvider,
            textStyles,
            textRenderManager
        )
    }
}
