/*
 * Koin definition that assembles MusicEditorViewModel by resolving every constructor argument from
 * the scope each time the definition runs. Most arguments are looked up by type alone. Four of
 * them are looked up through string qualifiers: musicTrackProvider, the two duration formatters
 * and the player scale type. Those names must match the qualifiers used where the bindings are
 * registered.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.qualifier

/**
 * Definition of [MusicEditorViewModel] with non default constructor params
 */
internal object MusicEditorViewModelDefinition
    : Function2<Scope, ParametersHolder, MusicEditorViewModel> {
    // Named arguments are evaluated in the order written, so Koin resolves them top to bottom. A
    // binding missing for any one of them makes Koin throw before the view model exists. The
    // timeline and trimmer formatters use different qualifiers, timelineDurationFormatter and
    // musicTrimmerDurationFormatter, so they can be different objects.
    override fun invoke(
        diScope: Scope,
        diParametersHolder: ParametersHolder,
    ): MusicEditorViewModel = MusicEditorViewModel(
        context = diScope.get(),
        videoPlayerProvider = diScope.get(),
        maskRenderFactory = diScope.get(),
        effectRepository = diScope.get(),
        musicTrackProvider = diScope.get(qualifier("musicTrackProvider")),
        musicEditorConfig = diScope.get(),
        editMusicPlayer = diScope.get(),
        musicDataExtractor = diScope.get(),
        voiceRecorder = diScope.get(),
        mediaSizeResolver = diScope.get(),
        vibrationManager = diScope.get(),
        sessionHelper = diScope.get(),
        timelineDurationFormatter = diScope.get(qualifier("timelineDurationFormatter")),
        trimmerDurationFormatter = diScope.get(qualifier("musicTrimmerDurationFormatter")),
        actionsProvider = diScope.get(),
        trackDataValidator = diScope.get(),
        draftManager = diScope.get(),
        equalizer = diScope.get(),
        equalizerEffectsHandler = diScope.get(),
        confirmationDialogProvider = diScope.get(),
        mediaResolutionProvider = diScope.get(),
        playerScaleType = diScope.get(qualifier("editorVideoScaleType")),
        aspectRatioProvider = diScope.get(),
        audioTrackHolder = diScope.get(),
        thumbAspectProvider = diScope.get(),
        thumbCollectorsCache = diScope.get(),
        pipVolumeParamsProvider = diScope.get()
    )
}
