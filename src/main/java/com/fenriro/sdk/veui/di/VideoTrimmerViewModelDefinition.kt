package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The caller's parameters are not forwarded. mediaDataProvider is resolved with
 * DefaultParametersHolderFactory instead, so its definition always receives false.
 */
internal object VideoTrimmerViewModelDefinition : (Scope, ParametersHolder) -> VideoTrimmerViewModel {
    /**
     * Qualified lookups must match the names used at registration. If any dependency is missing
     * from the scope, Koin throws and no view model is created.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): VideoTrimmerViewModel =
        VideoTrimmerViewModel(
            appContext = scope.androidContext(),
            videoDecoderFactory = scope.get(),
            editorSessionHelper = scope.get(),
            draftManager = scope.get(),
            editorConfig = scope.get(),
            mediaSizeResolver = scope.get(),
            mediaResolutionProvider = scope.get(),
            mediaDataProvider = scope.get(named("mediaDataProvider"), parameters = DefaultParametersHolderFactory),
            confirmationDialogProvider = scope.get(),
            aspectsProvider = scope.get(),
            hardwareClassProvider = scope.get(),
            vibrationManager = scope.get(),
            durationFormatter = scope.get(named("timelineDurationFormatter")),
            sessionProvider = scope.get(),
            videoPlayerProvider = scope.get(),
            audioPlayer = scope.get(),
            audioDurationExtractor = scope.get(named("audioDurationExtractor")),
            videoDurationExtractor = scope.get(named("videoDurationExtractor")),
            isSingleVideoEditorEnabled = scope.get(named("videoEditorSingleVideoMode")),
            thumbAspectProvider = scope.get(),
            collectorsCache = scope.get(),
            actionsProvider = scope.get(),
            effects = scope.get(),
            effectsRepository = scope.get(),
            advancedVolumeParamsProvider = scope.get(),
        )
}
