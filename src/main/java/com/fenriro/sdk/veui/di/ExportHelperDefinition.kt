/*
 * Builds an ExportHelper for Koin. It first resolves the Android context and nine services into
 * locals, then passes them to the constructor in the constructor's own parameter order.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.ExportHelper


import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object ExportHelperDefinition :
    Function2<Scope, ParametersHolder, ExportHelper> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ExportHelper {
        // androidContext() fails if no Android context was registered when Koin was started.
        val context = scope.androidContext()
        val editorSessionHelper = scope.get<com.fenriro.sdk.veui.data.EditorSessionHelper>()
        val editorSessionProvider = scope.get<com.fenriro.sdk.veui.session.EditorSessionProvider>()
        val draftConfig = scope.get<com.fenriro.sdk.core.domain.DraftConfig>()
        val draftManager = scope.get<com.fenriro.sdk.core.data.DraftManager>()
        val exportParamsHolder = scope.get<com.fenriro.sdk.veui.data.ExportParamsHolder>()
        val effectsRepository = scope.get<com.fenriro.sdk.veui.domain.EffectsRepository>()
        val mediaResolutionProvider = scope.get<com.fenriro.sdk.core.MediaResolutionProvider>()
        val mediaSizeResolver = scope.get<com.fenriro.sdk.core.MediaSizeResolver>()
        // Lookups run top to bottom, but the constructor takes these values in a different order,
        // with editorConfig second and editorSessionProvider last. Only the argument order below
        // decides which parameter gets which value.
        val editorConfig = scope.get<com.fenriro.sdk.veui.data.EditorConfig>()
        // Every value is passed positionally, and params is never read.
        return ExportHelper(
            context,
            editorConfig,
            editorSessionHelper,
            draftConfig,
            draftManager,
            effectsRepository,
            exportParamsHolder,
            mediaResolutionProvider,
            mediaSizeResolver,
            editorSessionProvider
        )
    }
}
