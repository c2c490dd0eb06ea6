/*
 * Binds SlideshowVideoDurationProvider to an anonymous object that keeps the Koin scope. Each
 * query returns EditorConfig's slideShowSourceVideoDurationMs value.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.veui.data.EditorConfig


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SlideshowVideoDurationProviderDefinition : Function2<Scope, ParametersHolder, SlideshowVideoDurationProvider> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SlideshowVideoDurationProvider {
        return object : SlideshowVideoDurationProvider {
            // EditorConfig is resolved on every call
            override fun getSlideshowVideoDuration(): Long {
                // Because the lookup is deferred to the call, this provider can exist before
                // EditorConfig is bound. EditorConfig only needs to be bound by the first query.
                val editorConfig: EditorConfig = scope.get(EditorConfig::class, null, null)
                return editorConfig.slideShowSourceVideoDurationMs
            }
        }
    }
}
