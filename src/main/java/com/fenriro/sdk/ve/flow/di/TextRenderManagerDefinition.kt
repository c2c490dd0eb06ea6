/*
 * Koin definition that creates a TextRenderManager backed by the application's AssetManager.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.render.TextRenderManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object TextRenderManagerDefinition : Function2<Scope, ParametersHolder, TextRenderManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TextRenderManager {
        // The assets come from the Context that androidContext returns; that Context must have
        // been registered at Koin startup, or this call throws.
        val assetManager = scope.androidContext().assets

        return TextRenderManager(assetManager)
    }
}
