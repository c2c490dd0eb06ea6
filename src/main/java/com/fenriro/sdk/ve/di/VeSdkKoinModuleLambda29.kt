package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.data.ObjectToFileManager
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda29 : Function2<DiScope, DiParametersHolder, ImageSaverHelper> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): ImageSaverHelper {
        // The helper wraps the scope's ObjectToFileManager; the cast throws if the lookup yields
        // null.
        return ImageSaverHelper(scope.get(ObjectToFileManager::class, null, null) as ObjectToFileManager)
    }
}
