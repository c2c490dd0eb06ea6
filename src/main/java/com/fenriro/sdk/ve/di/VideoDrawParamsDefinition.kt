/*
 * Koin definition that provides the default VideoDrawParams. Parameters passed at resolution are
 * ignored, so every request gets the same settings.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.data.VideoBackgroundType
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoDrawParamsDefinition : Function2<Scope, ParametersHolder, VideoDrawParams> {
    override fun invoke(scope: Scope, params: ParametersHolder): VideoDrawParams {
        // The defaults are CenterInside scaling with a Black background type, built fresh on each
        // invoke.
        return VideoDrawParams(
            VideoScaleType.CenterInside(
                VideoBackgroundType.Black
            )
        )
    }
}
