/*
 * Koin definition that assembles a MediaDataGalleryValidationWrapper from the scope's context and
 * two validators looked up by the qualifiers videoDataValidator and imageDataValidator.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.named

internal object MediaDataGalleryValidationWrapperDefinition : Function2<Scope, ParametersHolder, MediaDataGalleryValidationWrapper> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): MediaDataGalleryValidationWrapper {
        // The context is resolved by type alone, but each validator needs its qualifier to select
        // the right definition.
        return MediaDataGalleryValidationWrapper(
            context = scope.get(),
            videoValidator = scope.get(named("videoDataValidator")),
            imageValidator = scope.get(named("imageDataValidator"))
        )
    }
}
