/*
 * Koin definition that assembles the camera screen's CameraViewModel from two positional call
 * parameters and dozens of dependencies resolved from the same scope. Named qualifiers pick among
 * bindings of the same type, such as the video and image validators or the two duration
 * extractors. Before the view model is built, the resolved AR effect handler is handed to the
 * text-on-mask handler, so both work with one instance.
 */
package com.fenriro.sdk.ve.flow.di

import android.os.Bundle

import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.TextOnMaskHandlerImpl
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.core.data.TextOnMaskHandler
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.veui.data.EditorConfig

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.qualifier

/**
 * A stateless object that implements the Koin definition function type, so it can be registered
 * wherever a definition lambda is expected. Each invoke call constructs a new view model and keeps
 * nothing between calls.
 */
internal object CameraViewModelDefinition : (Scope, ParametersHolder) -> CameraViewModel {
    /**
     * Arguments are evaluated in order, so the AR handler is linked before the constructor runs.
     * The as? cast skips that link without error when TextOnMaskHandler is bound to another
     * implementation. EditorConfig is resolved twice, and only its trim flag and maxMediaSources
     * value reach the view model. The false passed with parametersOf becomes the first call
     * parameter of the mediaDataProvider definition.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = CameraViewModel(
        // Parameter 0 is the picture-in-picture source, parameter 1 the saved state bundle
        predefinedPictureInPictureVideo = parametersHolder.elementAt(0, PictureInPictureSourceParams::class),
        bundle = parametersHolder.elementAt(1, Bundle::class),
        // The text typed on a mask goes to this handler, which knows the applied mask
        arEffectHandler = scope.get<CameraAREffectHandler>().also {
            (scope.get<TextOnMaskHandler>() as? TextOnMaskHandlerImpl)?.cameraAREffectHandler = it
        },
        cameraSessionHelper = scope.get(),
        audioPlayer = scope.get(),
        lastMediaResourceProvider = scope.get(),
        cameraConfig = scope.get(),
        confirmationDialogProvider = scope.get(),
        imageToVideoMaker = scope.get(),
        mediaSizeResolver = scope.get(),
        slideshowVideoDurationProvider = scope.get(),
        hardwareClassProvider = scope.get(),
        musicTrackProvider = scope.get(qualifier("musicTrackProvider")),
        trackDataValidator = scope.get(),
        musicPlaybackParams = scope.get(),
        timerActionProvider = scope.get(),
        audioTrackHolder = scope.get(),
        timerStateProvider = scope.get(),
        cameraFacingManager = scope.get(),
        supportsTrimRecordedVideo = scope.get<EditorConfig>().supportsTrimRecordedVideo,
        checkableThumbsHolder = scope.get(),
        videoValidator = scope.get(qualifier("videoDataValidator")),
        imageValidator = scope.get(qualifier("imageDataValidator")),
        application = scope.androidApplication(),
        pipLayoutProvider = scope.get(),
        // Not external: the gallery opens over the camera, which takes the picked media back.
        mediaContentProvider = scope.get(
            qualifier("mediaDataProvider"),
            { parametersOf(false) }
        ),
        maxGalleryVideoSources = scope.get<EditorConfig>().maxMediaSources,
        simpleMediaDataProvider = scope.get(),
        muteMicConfig = scope.get(),
        mediaResolutionProvider = scope.get(),
        videoDurationExtractor = scope.get(
            qualifier = qualifier("videoDurationExtractor")
        ),
        audioDurationExtractor = scope.get(
            qualifier = qualifier("audioDurationExtractor"),
        ),
        aspectRatioProvider = scope.get(),
        resetDialogProvider = scope.get(),
        recordingModesProvider = scope.get(),
        sdkManagerProvider = scope.get(),
        mediaFileNameHelper = scope.get()
    )
}
