package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.media.DurationExtractor
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda35 : Function2<DiScope, DiParametersHolder, DurationExtractor> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): DurationExtractor {
        // Same type as the factory passing true; only the flag differs.
        return DurationExtractor(false)
    }
}
