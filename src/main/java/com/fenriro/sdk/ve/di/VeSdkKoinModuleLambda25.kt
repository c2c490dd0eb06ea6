package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.data.EditorAspectProvider
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda25 : Function2<DiScope, DiParametersHolder, AspectsProvider> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): AspectsProvider {
        // Builds a new EditorAspectProvider without reading anything from the scope or the
        // parameters.
        return EditorAspectProvider()
    }
}
