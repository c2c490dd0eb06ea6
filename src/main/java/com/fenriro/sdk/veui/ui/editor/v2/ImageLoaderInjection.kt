/*
 * Wraps the Koin lookup in a function object so the fragment can put it off until first use. The
 * file-wide opt-in is required because getKoinScope belongs to Koin's internal API.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.editor.v2

import android.content.ComponentCallbacks

import com.fenriro.sdk.core.domain.ImageLoader

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [ImageLoader] from the Koin scope of the given component.
 */
private class ImageLoaderInjection(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ImageLoader {
    override fun invoke(): ImageLoader {
        // A null qualifier and null parameters select the unqualified definition with no injected
        // arguments.
        return componentCallbacks.getKoinScope().get(ImageLoader::class, qualifier, parameters)
    }
}
