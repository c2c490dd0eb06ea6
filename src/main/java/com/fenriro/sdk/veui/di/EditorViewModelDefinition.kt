package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editor.EditorViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

/**
 * Dependencies are resolved when the view model is created, not when the module loads. A missing
 * binding fails when the screen opens.
 */
private val EditorViewModelDefinition = module {
    viewModel {
        // Four arguments are looked up by named qualifier. Each name must match a definition
        // registered with that exact qualifier, even when an unqualified binding of the same type
        // exists.
        EditorViewModel(
            context = androidContext(),
            arEffectHandler = get(),
            sessionHelper = get(),
            stickerLoader = get(),
            editorConfig = get(),
            editorEffects = get(),
            stickerKeyProvider = get(),
            maskManagerFactory = get(),
            typefacesProvider = get(),
            mediaSizeResolver = get(),
            videoPlayerProvider = get(),
            objectEffectEditorFeatureProvider = get(),
            effectsRepository = get(),
            exportParamsHolder = get(),
            draftManager = get(),
            confirmationDialogProvider = get(),
            colorGenerator = get(),
            uriTypeResolver = get(),
            draftConfig = get(),
            videoScaleType = get(qualifier("editorVideoScaleType")),
            editorSessionProvider = get(),
            aspectRatioProvider = get(),
            thumbCollectorsCache = get(),
            thumbAspectProvider = get(),
            popUpDialogProvider = get(qualifier("editorBackDialog")),
            captionsProcess = get(),
            autoCutMusicLoader = get(),
            autoCutConfigured = get(qualifier("autoCutConfigured")),
            advancedAudioVolumeParamsProvider = get(),
            musicDataExtractor = get(),
            audioPlayer = get(),
            audioDurationFormatter = get(qualifier("audioDurationFormatter")),
            recommendedSoundsMusicTrackProvider = get(qualifier("recommendedSoundsMusicTrackProvider")),
            trackDataValidator = get(),
            textStyles = get(),
            textRenderManager = get()
        )
    }
}
