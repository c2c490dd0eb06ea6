/*
 * Resolves an ImageLoader from the Koin scope of the given component callbacks with the optional
 * qualifier and parameter producer, looking it up again on every invocation instead of holding an
 * instance.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.editor

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ImageLoaderProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ImageLoader {
    override fun invoke(): ImageLoader = callbacks.getKoinScope()
        .get<ImageLoader>(ImageLoader::class, qualifier, parameters)
}
