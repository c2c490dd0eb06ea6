/*
 * Koin definition that supplies the video MediaDataGalleryValidator as a
 * VideoGalleryResourceValidator built from a Context. It mirrors ImageDataValidatorDefinition,
 * which binds the same interface type.
 */
package com.fenriro.sdk.ve.di

import android.content.Context
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.ve.media.VideoGalleryResourceValidator
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoDataValidatorDefinition : Function2<Scope, ParametersHolder, MediaDataGalleryValidator> {
    override fun invoke(scope: Scope, params: ParametersHolder): MediaDataGalleryValidator {
        // Context is resolved by type alone, with no qualifier or parameters, so resolution throws
        // if no Context binding exists.
        return VideoGalleryResourceValidator(scope.get(Context::class, null, null))
    }
}
