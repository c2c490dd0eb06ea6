package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.render.TextRenderManager
import unnamed.DiParametersHolder
import unnamed.DiScope
import unnamed.androidContext

internal object TextRenderManagerDefinition : Function2<DiScope, DiParametersHolder, TextRenderManager> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): TextRenderManager {
        // Needs an Android context bound in the scope; only its assets are passed on.
        val assetManager = scope.androidContext().assets

        return TextRenderManager(assetManager)
    }
}
