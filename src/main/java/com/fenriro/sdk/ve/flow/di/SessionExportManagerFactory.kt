/*
 * Koin definition that chooses how editing sessions are exported by building either a zip-based or
 * a folder-based SessionExportManager. It first gathers the camera, video trimmer and editor
 * session providers into one list. It then resolves a SessionExportManagerType from the scope and
 * branches on it. Both branches receive the same collaborators, all resolved from the scope,
 * including the video validator under the videoDataValidator qualifier and an AR effects
 * repository built from the prioritizedMasks tag set.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.ve.flow.session.serializer.FolderSessionExportManager
import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import com.fenriro.sdk.ve.flow.session.serializer.ZipSessionExportManager
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named

internal object SessionExportManagerFactory : Function2<Scope, ParametersHolder, SessionExportManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SessionExportManager {
        // The list is built once, before the branch, so both manager types get the same providers
        // in the order camera, trimmer, editor; each get throws if its provider is not registered.
        val sessionProviders = listOf<SessionProvider<*>>(
            scope.get<CameraSessionProvider>(),
            scope.get<VideoTrimmerSessionProvider>(),
            scope.get<EditorSessionProvider>()
        )

        // The when is exhaustive over ZIP and FOLDER and has no else branch, so adding another
        // SessionExportManagerType value stops this expression from compiling until that value is
        // handled.
        return when (scope.get<SessionExportManagerType>()) {
            SessionExportManagerType.ZIP -> {
                // Arguments are matched by name, and each untyped scope.get() takes its type from
                // the constructor parameter, so it resolves whatever definition is registered for
                // that type.
                ZipSessionExportManager(
                    context = scope.androidContext(),
                    draftManager = scope.get(),
                    cameraSessionHelper = scope.get(),
                    editorSessionHelper = scope.get(),
                    sessionProviders = sessionProviders,
                    editorEffects = scope.get(),
                    mediaSizeResolver = scope.get(),
                    mediaResolutionProvider = scope.get(),
                    aspectRatioProvider = scope.get(),
                    colorProvider = scope.get(),
                    trackValidator = scope.get(),
                    videoValidator = scope.get<MediaDataGalleryValidator>(named("videoDataValidator")),
                    arEffectsRepository = scope.get<ArEffectsRepositoryProvider>()
                        .provide(scope.get<Set<String>>(named("prioritizedMasks")))
                )
            }
            SessionExportManagerType.FOLDER -> {
                // This branch passes the same arguments as the zip branch but with explicit type
                // arguments; androidContext() returns the Android Context registered when Koin was
                // started.
                FolderSessionExportManager(
                    context = scope.androidContext(),
                    draftManager = scope.get<DraftManager>(),
                    cameraSessionHelper = scope.get<CameraSessionHelper>(),
                    editorSessionHelper = scope.get<EditorSessionHelper>(),
                    sessionProviders = sessionProviders,
                    editorEffects = scope.get<EditorEffects>(),
                    mediaSizeResolver = scope.get<MediaSizeResolver>(),
                    mediaResolutionProvider = scope.get<MediaResolutionProvider>(),
                    aspectRatioProvider = scope.get<AspectRatioProvider>(),
                    colorProvider = scope.get<TextOnVideoColorProvider>(),
                    trackValidator =  scope.get<TrackDataValidator>(),
                    videoValidator =  scope.get<MediaDataGalleryValidator>(named("videoDataValidator")),
                    arEffectsRepository = scope.get<ArEffectsRepositoryProvider>()
                        .provide(scope.get<Set<String>>(named("prioritizedMasks")))
                )
            }
        }
    }
}
