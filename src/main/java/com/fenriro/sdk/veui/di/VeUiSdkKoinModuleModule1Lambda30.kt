package com.fenriro.sdk.veui.di

import android.renderscript.RenderScript
import com.fenriro.sdk.core.ui.widget.blur.BlurImpl
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import unnamed.AndroidContextResolver
import unnamed.DiParametersHolder
import unnamed.DiScope

// -------------------------------------------
// Blur
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda30 : Function2<DiScope, DiParametersHolder, IBlur> {
    /**
     * Each call creates a new RenderScript instance from the resolved Android context and hands it
     * to BlurImpl.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): IBlur {
        return BlurImpl(RenderScript.create(AndroidContextResolver.resolve(scope)))
    }

}
