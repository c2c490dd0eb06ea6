/*
 * Resolves an ImageLoader from Koin through the given component callbacks with the optional
 * qualifier and parameters. Each invoke performs a new lookup; nothing is cached here.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectImageLoader(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ImageLoader {

    override fun invoke(): ImageLoader =
        callbacks.getKoin().get(ImageLoader::class, qualifier, parameters)
}
