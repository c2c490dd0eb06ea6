/*
 * Supplies an ImageLoader lazily as a function. Each call looks the loader up again in the Koin
 * scope of the given component, using the optional qualifier and parameter supplier, so nothing is
 * resolved until it is first called.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.trimmer

import org.koin.core.parameter.ParametersHolder
import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.getKoinScope
import org.koin.core.qualifier.Qualifier

class ImageLoaderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ImageLoader {

    // Resolves the ImageLoader from the injection scope of the component
    override fun invoke(): ImageLoader = callbacks.getKoinScope().get(ImageLoader::class, qualifier, parameters)

}
