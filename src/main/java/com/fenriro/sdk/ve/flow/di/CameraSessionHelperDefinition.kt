/*
 * Builds the CameraSessionHelper binding as an InternalCameraSessionHelper. It first resolves nine
 * collaborators from the Koin scope and takes the Android context from Koin. It then hands all ten
 * to the constructor. The parameters passed to invoke are never forwarded to any lookup, so
 * caller-supplied parameters cannot influence the helper that is built.
 */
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

internal object CameraSessionHelperDefinition : Function2<Scope, ParametersHolder, CameraSessionHelper> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CameraSessionHelper {
        // Dependencies are resolved in this order before being passed to the constructor
        val editorSessionHelper: EditorSessionHelper = scope.get(EditorSessionHelper::class, null, null)
        // Every lookup except the duration extractor passes no qualifier and no parameters, so it
        // takes the default binding of its type. If any binding is missing, Koin throws and no
        // helper is built.
        val draftManager: DraftManager = scope.get(DraftManager::class, null, null)
        val mediaFileNameHelper: MediaFileNameHelper = scope.get(MediaFileNameHelper::class, null, null)
        val audioTrackHolder: AudioTrackHolder = scope.get(AudioTrackHolder::class, null, null)
        val mediaSizeResolver: MediaSizeResolver = scope.get(MediaSizeResolver::class, null, null)
        // androidContext only works if the Koin application was started with an Android context
        // registered. Otherwise this call throws.
        val context: Context = scope.androidContext()
        val mediaResolutionProvider: MediaResolutionProvider =
            scope.get(MediaResolutionProvider::class, null, null)
        val sessionSerializer: SessionSerializer = scope.get(SessionSerializer::class, null, null)
        // Only a DurationExtractor registered under the name videoDurationExtractor satisfies this
        // lookup. An unqualified DurationExtractor binding is not used here.
        val durationExtractor: DurationExtractor = scope.get(
            DurationExtractor::class,
            named("videoDurationExtractor"),
            null,
        )
        val aspectRatioProvider: AspectRatioProvider = scope.get(AspectRatioProvider::class, null, null)
        // Arguments are positional in the constructor's order, which differs from the resolution
        // order above. For example, editorSessionHelper goes third and context eighth.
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
