/*
 * Koin definition that builds VideoEditorV2ViewModel from many scope dependencies plus the Android
 * application. Most dependencies resolve by type. Three use named qualifiers, which must match the
 * names used at registration, or get throws. The media content provider also receives a false
 * definition parameter. Parameters passed to this definition are not forwarded.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object VideoEditorV2ViewModelDefinition : Function2<Scope, ParametersHolder, VideoEditorV2ViewModel> {
    /**
     * Named arguments tie each dependency to its constructor parameter regardless of declaration
     * order.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): VideoEditorV2ViewModel = VideoEditorV2ViewModel(
        mediaResolutionProvider = scope.get(),
        mediaSizeResolver = scope.get(),
        confirmationDialogProvider = scope.get(),
        application = scope.androidApplication(),
        editorConfig = scope.get(),
        thumbAspectProvider = scope.get(),
        aspectsProvider = scope.get(),
        timelineDurationFormatter = scope.get(named("timelineDurationFormatter")),
        videoPlayerHelper = scope.get(),
        exportHelper = scope.get(),
        thumbsHelper = scope.get(),
        videoTimeline = scope.get(),
        mediaContentProvider = scope.get(named("mediaDataProvider")) {
            // Passed as the first definition parameter of the provider's own definition, where its
            // meaning is set.
            parametersOf(false)
        },
        effectsRepository = scope.get(),
        timelineManager = scope.get(),
        textHelper = scope.get(),
        musicTrackProvider = scope.get(named("musicTrackProvider")),
        trackDataValidator = scope.get(),
        adjustTrackHelper = scope.get(),
        captionsProcess = scope.get(),
        sessionHelper = scope.get(),
        voiceRecorderHelper = scope.get(),
        advancedAudioVolumeParamsProvider = scope.get(),
    )
}
