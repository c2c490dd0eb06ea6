/*
 * Koin definition for ImageSaverHelper. It resolves ObjectToFileManager from the given scope and
 * ignores the parameters, so that class must be bound first; the module binds it as a single.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.data.ObjectToFileManager
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ImageSaverHelperDefinition : Function2<Scope, ParametersHolder, ImageSaverHelper> {
    override fun invoke(scope: Scope, params: ParametersHolder): ImageSaverHelper {
        // The helper wraps the scope's ObjectToFileManager.
        return ImageSaverHelper(scope.get(ObjectToFileManager::class, null, null))
    }
}
