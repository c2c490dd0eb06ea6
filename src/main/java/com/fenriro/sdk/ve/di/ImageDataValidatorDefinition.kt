/*
 * Koin definition that supplies the image MediaDataGalleryValidator as an ImageGalleryValidator
 * built from a Context.
 */
package com.fenriro.sdk.ve.di

import android.content.Context
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.ve.media.ImageGalleryValidator
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ImageDataValidatorDefinition : Function2<Scope, ParametersHolder, MediaDataGalleryValidator> {
    override fun invoke(scope: Scope, params: ParametersHolder): MediaDataGalleryValidator {
        // Context is fetched by type alone, with no qualifier or parameters, so a Context binding
        // must exist in the scope or resolution throws.
        return ImageGalleryValidator(scope.get(Context::class, null, null))
    }
}
