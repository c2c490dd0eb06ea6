/*
 * Builds the IBlur binding as a Koin-style definition: the parameters are ignored, and BlurImpl
 * wraps a RenderScript context created from the scope's Android context.
 */
package com.fenriro.sdk.veui.di

import android.renderscript.RenderScript
import com.fenriro.sdk.core.ui.widget.blur.BlurImpl
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// Blur
// -------------------------------------------

internal object BlurDefinition : Function2<Scope, ParametersHolder, IBlur> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IBlur {
        // A new RenderScript context is created on every invocation.
        return BlurImpl(RenderScript.create(scope.androidContext()))
    }

}
