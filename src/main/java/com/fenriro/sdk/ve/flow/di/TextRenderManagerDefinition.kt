package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.render.TextRenderManager
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope
import org.koin.android.ext.koin.androidContext

internal object TextRenderManagerDefinition : Function2<DiScope, DiParametersHolder, TextRenderManager> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): TextRenderManager {
        // Needs an Android context bound in the scope; only its assets are passed on.
        val assetManager = scope.androidContext().assets

        return TextRenderManager(assetManager)
    }
}
