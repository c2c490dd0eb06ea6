/*
 * Builds the EditorViewModel for Koin by resolving its many collaborators from the given scope,
 * with the Android context supplied by Koin. All dependencies are looked up together when the
 * definition is invoked, so every one must be registered before an editor view model is requested.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editor.EditorViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.qualifier
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorViewModelDefinition : Function2<Scope, ParametersHolder, EditorViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EditorViewModel = with(scope) {
        // Five arguments are fetched by qualifier ("editorVideoScaleType", "editorBackDialog",
        // "autoCutConfigured", "audioDurationFormatter", "recommendedSoundsMusicTrackProvider"),
        // so renaming one of those definitions breaks resolution here at runtime rather than at
        // compile time; the rest resolve by type.
        EditorViewModel(
            context = androidContext(),
            arEffectHandler = get(),
            sessionHelper = get(),
            stickerLoader = get(),
            editorConfig = get(),
            editorEffects = get(),
            stickerKeyProvider = get(),
            maskRenderFactory = get(),
            typefaceProvider = get(),
            mediaSizeResolver = get(),
            mediaResolutionProvider = get(),
            videoPlayerProvider = get(),
            objectEffectEditorFeatureProvider = get(),
            effectsRepository = get(),
            exportParamsHolder = get(),
            draftManager = get(),
            confirmationDialogProvider = get(),
            colorGenerator = get(),
            draftConfig = get(),
            playerScaleType = get(qualifier("editorVideoScaleType")),
            sessionProvider = get(),
            aspectRatioProvider = get(),
            thumbCollectorsCache = get(),
            thumbAspectProvider = get(),
            backDialogProvider = get(qualifier("editorBackDialog")),
            captionsProcess = get(),
            autoCutMusicHelper = get(),
            autoCutConfigured = get(qualifier("autoCutConfigured")),
            advancedAudioVolumeParamsProvider = get(),
            musicDataExtractor = get(),
            audioPlayer = get(),
            durationFormatter = get(qualifier("audioDurationFormatter")),
            musicTrackProvider = get(qualifier("recommendedSoundsMusicTrackProvider")),
            trackDataValidator = get(),
            textStyles = get(),
            textRenderManager = get()
        )
    }
}
