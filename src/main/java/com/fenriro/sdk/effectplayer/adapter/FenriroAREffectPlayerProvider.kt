/*
 * Supplies effect players for the camera and for offline video, loading the native library and
 * initializing the utility manager when the provider is constructed. The camera player is created
 * on first request and cached until clearCameraEffectPlayer drops it. Each video request builds a
 * new player for the given size.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.util.Size
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider

internal class FenriroAREffectPlayerProvider(
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val maxFaces: Int,
    editorUtilityManager: EditorUtilityManager
) : AREffectPlayerProvider {

    init {
        System.loadLibrary("native-core-sdk")
        editorUtilityManager.initialize()
    }

    private var cameraEffectPlayerInstance: EditorEffectPlayer? = null

    private fun createCameraEffectPlayer(): EditorEffectPlayer {
        val previewSize = mediaResolutionProvider.provideOptimalCameraPreviewSize()
        // The offscreen size comes from the preview size resolved against the aspect ratio current
        // at creation time. Because the player is cached, a later ratio change applies only after
        // clearCameraEffectPlayer.
        val offscreenSize = mediaSizeResolver.resolveSize(previewSize, aspectRatioProvider.provide())

        return FenriroClassFactory.createCameraEffectPlayer(offscreenSize, maxFaces)
    }

    private fun createVideoEffectPlayer(videoSize: Size): EditorEffectPlayer {
        return FenriroClassFactory.createOfflineVideoEffectPlayer(videoSize, maxFaces)
    }

    override fun canApplyEffects() = true

    override fun clearCameraEffectPlayer() {
        cameraEffectPlayerInstance = null
    }

    override fun provideCameraEffectPlayer() = cameraEffectPlayerInstance
        ?: createCameraEffectPlayer().also { cameraEffectPlayerInstance = it }

    override fun provideVideoEffectPlayer(size: Size): EditorEffectPlayer {
        return createVideoEffectPlayer(size)
    }
}
