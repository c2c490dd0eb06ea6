package com.fenriro.sdk.ve.flow.di

import android.os.Bundle

import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.veui.data.EditorConfig

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope
import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.qualifier

/**
 * Builds CameraViewModel from two positional call-site parameters plus dependencies resolved from
 * this scope; only the mediaDataProvider lookup forwards parameters of its own,
 * MediaDataParameters.
 */
internal object CameraViewModelDefinition : (DiScope, DiParametersHolder) -> CameraViewModel {
    /**
     * Each qualifier name used below must match the name its definition is registered under.
     * EditorConfig is resolved twice only to read supportsTrimRecordedVideo and maxMediaSources
     * when the view model is built.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder) = CameraViewModel(
        // Parameter 0 is the picture-in-picture source, parameter 1 the saved state bundle
        pictureInPictureSourceParams = parametersHolder.elementAt(0, PictureInPictureSourceParams::class),
        savedInstanceState = parametersHolder.elementAt(1, Bundle::class),
        effectHandler = scope.get(),
        sessionHelper = scope.get(),
        audioPlayer = scope.get(),
        mediaResourceProvider = scope.get(),
        config = scope.get(),
        confirmationDialogProvider = scope.get(),
        imageToVideoMaker = scope.get(),
        mediaSizeResolver = scope.get(),
        slideshowDurationProvider = scope.get(),
        hardwareClassProvider = scope.get(),
        musicTrackDataProvider = scope.get(qualifier("musicTrackProvider")),
        trackDataValidator = scope.get(),
        musicPlaybackParams = scope.get(),
        cameraTimerActionProvider = scope.get(),
        audioTrackHolder = scope.get(),
        cameraTimerStateProvider = scope.get(),
        cameraFacingManager = scope.get(),
        supportsTrimRecordedVideo = scope.get<EditorConfig>().supportsTrimRecordedVideo,
        checkableGalleryThumbsHolder = scope.get(),
        videoGalleryDataValidator = scope.get(qualifier("videoDataValidator")),
        photoGalleryDataValidator = scope.get(qualifier("imageDataValidator")),
        application = scope.androidApplication(),
        pipLayoutProvider = scope.get(),
        mediaDataProvider = scope.get(
            qualifier("mediaDataProvider"),
            MediaDataParameters
        ),
        maxMediaSources = scope.get<EditorConfig>().maxMediaSources,
        simpleMediaDataProvider = scope.get(),
        cameraMuteMicConfig = scope.get(),
        mediaResolutionProvider = scope.get(),
        durationExtractor = scope.get(
            qualifier = qualifier("videoDurationExtractor")
        ),
        audioDurationExtractor = scope.get(
            qualifier = qualifier("audioDurationExtractor"),
        ),
        aspectRatioProvider = scope.get(),
        cameraResetDialogProvider = scope.get(),
        recordingModesProvider = scope.get(),
        sdkManagerProvider = scope.get(),
        mediaFileNameHelper = scope.get()
    )
}
