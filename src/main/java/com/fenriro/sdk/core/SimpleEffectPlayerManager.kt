/*
 * Supplies effect players that apply no effects, with canApplyEffects always false. The camera
 * player is built on first request, sized by resolving the optimal camera preview size against the
 * current aspect ratio, and the same instance is then returned. Each video player request creates
 * a new player for the given size.
 */
package com.fenriro.sdk.core

import android.util.Size
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.SimpleEffectPlayer

class SimpleEffectPlayerManager(
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider
) : AREffectPlayerProvider {

    /**
     * The lazy value uses no synchronization, so the first access should come from a single
     * thread; the size is fixed at that first access.
     */
    private val noEffectsPlayerInstance: EditorEffectPlayer by lazy(LazyThreadSafetyMode.NONE) {
        SimpleEffectPlayer(
            mediaSizeResolver.resolveSize(
                mediaResolutionProvider.provideOptimalCameraPreviewSize(),
                aspectRatioProvider.provide()
            )
        )
    }

    override fun canApplyEffects(): Boolean = false

    /**
     * Does nothing, so the cached camera player stays in place for later calls.
     */
    override fun clearCameraEffectPlayer() {}

    override fun provideCameraEffectPlayer(): EditorEffectPlayer {
        return noEffectsPlayerInstance
    }

    override fun provideVideoEffectPlayer(size: Size): SimpleEffectPlayer {
        return SimpleEffectPlayer(size)
    }

}
