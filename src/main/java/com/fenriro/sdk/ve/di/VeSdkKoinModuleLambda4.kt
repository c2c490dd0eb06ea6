package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.GLHardwareClassProvider
import com.fenriro.sdk.core.HardwareClassProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda4 : Function2<DiScope, DiParametersHolder, HardwareClassProvider> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): HardwareClassProvider {
        // Hardware class comes from the GL-based provider; no scope dependencies are needed.
        return GLHardwareClassProvider()
    }
}
