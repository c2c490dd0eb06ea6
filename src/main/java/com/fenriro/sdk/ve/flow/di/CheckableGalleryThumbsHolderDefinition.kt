package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CheckableGalleryThumbsHolder

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope
import org.koin.core.qualifier.qualifier

internal object CheckableGalleryThumbsHolderDefinition : (DiScope, DiParametersHolder) -> CheckableGalleryThumbsHolder {
    /**
     * The dispatcher comes from the "ioDispatcher" qualifier; renaming that registration would
     * break this lookup.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder) = CheckableGalleryThumbsHolder(
        simpleMediaDataProvider = scope.get(),
        dispatcher = scope.get(qualifier("ioDispatcher"))
    )
}
