package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DefaultAspectRatioProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda3 : Function2<DiScope, DiParametersHolder, AspectRatioProvider> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): AspectRatioProvider {
        // Default aspect-ratio provider with no scope lookups, so it has no dependency order.
        return DefaultAspectRatioProvider()
    }
}
