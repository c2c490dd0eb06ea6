package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.data.VideoBackgroundType
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda31 : Function2<DiScope, DiParametersHolder, VideoDrawParams> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): VideoDrawParams {
        // Fixed defaults: CenterInside scaling with a Black background; the scope and parameters
        // are not read.
        return VideoDrawParams(
            VideoScaleType.CenterInside(
                VideoBackgroundType.Black
            )
        )
    }
}
