/*
 * Koin definition that assembles the VideoTrimmerViewModel from the scope's Android context and
 * dependencies pulled from the same scope; the incoming parameters are passed to none of these
 * lookups.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object VideoTrimmerViewModelDefinition : (Scope, ParametersHolder) -> VideoTrimmerViewModel {
    /**
     * Every lookup runs on each invocation, so a missing binding surfaces as a Koin exception only
     * when the view model is created.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): VideoTrimmerViewModel =
        VideoTrimmerViewModel(
            context = scope.androidContext(),
            videoDecoderFactory = scope.get(),
            editorSessionHelper = scope.get(),
            draftManager = scope.get(),
            editorConfig = scope.get(),
            mediaSizeResolver = scope.get(),
            mediaResolutionProvider = scope.get(),
            mediaContentProvider = scope.get(named("mediaDataProvider"), parameters = DefaultParametersHolderFactory),
            confirmationDialogProvider = scope.get(),
            aspectsProvider = scope.get(),
            hardwareClassProvider = scope.get(),
            vibrationManager = scope.get(),
            timelineDurationFormatter = scope.get(named("timelineDurationFormatter")),
            sessionProvider = scope.get(),
            videoPlayerProvider = scope.get(),
            audioPlayer = scope.get(),
            audioDurationExtractor = scope.get(named("audioDurationExtractor")),
            videoDurationExtractor = scope.get(named("videoDurationExtractor")),
            singleVideoMode = scope.get(named("videoEditorSingleVideoMode")),
            thumbAspectProvider = scope.get(),
            thumbCollectorsCache = scope.get(),
            trimmerActionsProvider = scope.get(),
            editorEffects = scope.get(),
            effectsRepository = scope.get(),
            advancedAudioVolumeParamsProvider = scope.get(),
        )
}
