package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.ext.DurationHelper
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda33 : Function2<DiScope, DiParametersHolder, DurationHelper> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): DurationHelper {
        // A fresh DurationHelper with no dependencies; scope and parameters go unused.
        return DurationHelper()
    }
}
