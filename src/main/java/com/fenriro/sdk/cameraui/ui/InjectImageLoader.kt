package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ImageLoader
import unnamed.KoinHolder
import unnamed.Qualifier

class InjectImageLoader(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> Any?)?
) : () -> ImageLoader {

    /**
     * Each call repeats the Koin lookup; this class keeps no reference to the result.
     */
    override fun invoke(): ImageLoader =
        KoinHolder.koinOf(callbacks).get(ImageLoader::class, qualifier, parameters)
}
