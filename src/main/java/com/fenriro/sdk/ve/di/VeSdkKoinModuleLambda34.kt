package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.media.DurationExtractor
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda34 : Function2<DiScope, DiParametersHolder, DurationExtractor> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): DurationExtractor {
        // This factory passes true; the other DurationExtractor factory passes false.
        return DurationExtractor(true)
    }
}
