/*
 * Koin definition that builds a CheckableGalleryThumbsHolder from the scope's simple media data
 * provider and the dispatcher bound under the ioDispatcher qualifier.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CheckableGalleryThumbsHolder

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.qualifier

internal object CheckableGalleryThumbsHolderDefinition : (Scope, ParametersHolder) -> CheckableGalleryThumbsHolder {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = CheckableGalleryThumbsHolder(
        simpleMediaDataProvider = scope.get(),
        dispatcher = scope.get(qualifier("ioDispatcher"))
    )
}
