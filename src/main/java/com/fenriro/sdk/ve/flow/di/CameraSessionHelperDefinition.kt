package com.fenriro.sdk.ve.flow.di

import android.content.Context

import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.InternalCameraSessionHelper
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.veui.data.EditorSessionHelper


import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Builds InternalCameraSessionHelper from ten scope lookups, one of them qualified by name.
 */
internal object CameraSessionHelperDefinition : Function2<Scope, ParametersHolder, CameraSessionHelper> {
    override operator fun invoke(
        `$this$single`: Scope,
        it: ParametersHolder,
    ): CameraSessionHelper {
        // Dependencies are resolved in this order before being passed to the constructor
        val editorSessionHelper: EditorSessionHelper = `$this$single`.get(EditorSessionHelper::class, null, null)
        val draftManager: DraftManager = `$this$single`.get(DraftManager::class, null, null)
        val mediaFileNameHelper: MediaFileNameHelper = `$this$single`.get(MediaFileNameHelper::class, null, null)
        val audioTrackHolder: AudioTrackHolder = `$this$single`.get(AudioTrackHolder::class, null, null)
        val mediaSizeResolver: MediaSizeResolver = `$this$single`.get(MediaSizeResolver::class, null, null)
        val context: Context = `$this$single`.androidContext()
        val mediaResolutionProvider: MediaResolutionProvider =
            `$this$single`.get(MediaResolutionProvider::class, null, null)
        val sessionSerializer: SessionSerializer = `$this$single`.get(SessionSerializer::class, null, null)
        // The named qualifier selects the DurationExtractor bound as "videoDurationExtractor"
        // rather than an unqualified DurationExtractor binding.
        val durationExtractor: DurationExtractor = `$this$single`.get(
            DurationExtractor::class,
            named("videoDurationExtractor"),
            null,
        )
        val aspectRatioProvider: AspectRatioProvider = `$this$single`.get(AspectRatioProvider::class, null, null)
        // Argument order follows InternalCameraSessionHelper's constructor, not the lookup order
        // above: editorSessionHelper is passed third and context eighth. Reordering lookups is
        // harmless, but reordering these arguments changes which value each parameter receives.
        return InternalCameraSessionHelper(
            draftManager,
            mediaFileNameHelper,
            editorSessionHelper,
            audioTrackHolder,
            mediaSizeResolver,
            mediaResolutionProvider,
            sessionSerializer,
            context,
            durationExtractor,
            aspectRatioProvider,
        )
    }
}
