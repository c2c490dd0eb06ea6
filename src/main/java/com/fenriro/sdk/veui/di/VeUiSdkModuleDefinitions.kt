package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.DefaultDraftNameGenerator
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.fenriro.sdk.veui.domain.WavRepeatedAudioMaker
import com.fenriro.sdk.veui.ui.drafts.DraftOptionsDialogProvider
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editor.CreationTimestampComparator
import com.fenriro.sdk.veui.ui.editor.EditorBackDialogProvider
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2TimelineViewProvider
import com.fenriro.sdk.veui.ui.trimmer.LottieThumbLoadingViewProvider
import com.fenriro.sdk.veui.ui.voicerecording.AndroidMediaVoiceRecorder
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import org.koin.core.qualifier.named

// The definitions of VeUiSdkModuleDefinition's entries, in its order. Where a *Definition object
// builds the type, the entry uses it.
internal val VeUiSdkModuleDefinition1 = LoadingDialogProviderDefinition
internal val VeUiSdkModuleDefinition2 = ImageLoaderDefinition
internal val VeUiSdkModuleDefinition3 = TaskDelayMsDefinition
internal val VeUiSdkModuleDefinition4: Definition<Long> = { get<EditorConfig>().slideShowSourceVideoDurationMs }
internal val VeUiSdkModuleDefinition5: Definition<EditorConfig> = { EditorConfig() }
internal val VeUiSdkModuleDefinition6 = AudioPlayerDefinition
internal val VeUiSdkModuleDefinition7 = EditorSessionHelperDefinition
internal val VeUiSdkModuleDefinition8 = SessionParamsProviderDefinition
internal val VeUiSdkModuleDefinition9: Definition<EditorMediaContentLoader> = {
    EditorMediaContentLoader(androidContext(), get(named("minVideoSourceDuration")), get())
}
internal val VeUiSdkModuleDefinition10 = MediaContentChangeListenerDefinition
internal val VeUiSdkModuleDefinition11 = LastMediaResourceProviderDefinition
internal val VeUiSdkModuleDefinition12 = SimpleMediaDataProviderDefinition
internal val VeUiSdkModuleDefinition13 = FeatureDurationConfigProviderDefinition
internal val VeUiSdkModuleDefinition14 = TrimmerMinSourceVideoDurationDefinition
internal val VeUiSdkModuleDefinition15 = MusicTrackProviderDefinition
internal val VeUiSdkModuleDefinition16 = MusicTrackProviderAltDefinition
internal val VeUiSdkModuleDefinition17 = EmptyMediaContentProviderDefinition
internal val VeUiSdkModuleDefinition18 = EmptyOpenFromGalleryMediaContentProviderDefinition
internal val VeUiSdkModuleDefinition19 = GiphyRatingDefinition
internal val VeUiSdkModuleDefinition20 = StickerLoaderDefinition
internal val VeUiSdkModuleDefinition21 = InterestLoaderDefinition
internal val VeUiSdkModuleDefinition22 = InternalAnalyticsReporterDefinition
internal val VeUiSdkModuleDefinition23 = TextOnVideoTypefaceProviderDefinition
internal val VeUiSdkModuleDefinition24 = TextOnVideoColorProviderDefinition
internal val VeUiSdkModuleDefinition25 = InteractionOnVideoAppearanceParamsProviderDefinition
internal val VeUiSdkModuleDefinition26 = ColorGeneratorDefinition
internal val VeUiSdkModuleDefinition27 = EditorEffectsDefinition
internal val VeUiSdkModuleDefinition28 = VibrationManagerDefinition
internal val VeUiSdkModuleDefinition29 = ImageConverterDefinition
internal val VeUiSdkModuleDefinition30 = BlurDefinition
internal val VeUiSdkModuleDefinition31 = SessionSerializerDefinition
internal val VeUiSdkModuleDefinition32 = ConfirmationDialogProviderDefinition
internal val VeUiSdkModuleDefinition33 = MusicPlaybackParamsDefinition
internal val VeUiSdkModuleDefinition34 = GalleryDurationFormatterDefinition
internal val VeUiSdkModuleDefinition35 = DraftDurationFormatterDefinition
internal val VeUiSdkModuleDefinition36 = TrackDataValidatorDefinition
internal val VeUiSdkModuleDefinition37: Definition<Comparator<*>> = { CreationTimestampComparator() }
internal val VeUiSdkModuleDefinition38: Definition<Equalizer> = { Equalizer(get()) }
internal val VeUiSdkModuleDefinition39: Definition<LottieThumbLoadingViewProvider> = { LottieThumbLoadingViewProvider() }
internal val VeUiSdkModuleDefinition40: Definition<DraftConfig> = { DraftConfig.ENABLED_ASK_TO_SAVE }
internal val VeUiSdkModuleDefinition41: Definition<PlayerScaleType> = { PlayerScaleType.FIT_SCREEN_HEIGHT }
internal val VeUiSdkModuleDefinition42: Definition<WavRepeatedAudioMaker> = { WavRepeatedAudioMaker(androidContext()) }
internal val VeUiSdkModuleDefinition43: Definition<EditorBackDialogProvider> = { EditorBackDialogProvider() }
internal val VeUiSdkModuleDefinition44: Definition<CoverProvider> = { object : CoverProvider {} }
internal val VeUiSdkModuleDefinition45: Definition<VideoEditorEffectsRepository> = { VideoEditorEffectsRepository(get()) }
internal val VeUiSdkModuleDefinition46: Definition<AndroidMediaVoiceRecorder> = { AndroidMediaVoiceRecorder(get(), get()) }
internal val VeUiSdkModuleDefinition47: Definition<DraftOptionsDialogProvider> = { DraftOptionsDialogProvider() }
internal val VeUiSdkModuleDefinition48: Definition<DefaultDraftNameGenerator> = { DefaultDraftNameGenerator() }
internal val VeUiSdkModuleDefinition49: Definition<GiphyApiService> = {
    // The Giphy address: the host's "giphyEndpoint" setting, else Giphy's own
    GiphyApiService(get(named("internetAvailabilityInterceptor")), get(), getOrNull(named("giphyEndpoint")) ?: GiphyApiService.GIPHY_ENDPOINT)
}
internal val VeUiSdkModuleDefinition50: Definition<ExportParamsHolder> = { ExportParamsHolder() }
internal val VeUiSdkModuleDefinition51: Definition<StickerKeyProvider> = { StickerKeyProvider(get()) }
internal val VeUiSdkModuleDefinition52: Definition<GifPickerConfigurations> = { GifPickerConfigurations() }
internal val VeUiSdkModuleDefinition53 = EditorSessionProviderDefinition
internal val VeUiSdkModuleDefinition54 = VideoTrimmerSessionProviderDefinition
internal val VeUiSdkModuleDefinition55 = ThumbCollectorsCacheDefinition
internal val VeUiSdkModuleDefinition56 = ThumbAspectProviderDefinition
internal val VeUiSdkModuleDefinition57 = TrimmerActionsProviderDefinition
internal val VeUiSdkModuleDefinition58 = SharingActionHandlerDefinition
internal val VeUiSdkModuleDefinition59 = VideoTrimmerViewModelDefinition
internal val VeUiSdkModuleDefinition60 = EditorViewModelDefinition
internal val VeUiSdkModuleDefinition61 = CoverImageViewModelDefinition
internal val VeUiSdkModuleDefinition62 = EditorStickersViewModelDefinition
internal val VeUiSdkModuleDefinition63 = InteractionOnVideoViewModelDefinition
internal val VeUiSdkModuleDefinition64 = DraftsViewModelDefinition
internal val VeUiSdkModuleDefinition65 = VideoSharingViewModelDefinition
internal val VeUiSdkModuleDefinition66 = AutoCutViewModelDefinition
internal val VeUiSdkModuleDefinition67 = CaptionsApiServiceDefinition
internal val VeUiSdkModuleDefinition68 = CaptionsLoaderDefinition
internal val VeUiSdkModuleDefinition69 = FFmpegAudioProcessorDefinition
internal val VeUiSdkModuleDefinition70 = AdvancedAudioVolumeParamsProviderDefinition
internal val VeUiSdkModuleDefinition71 = AutoCutMusicHelperDefinition
internal val VeUiSdkModuleDefinition72 = VideoEditorV2ViewModelDefinition
internal val VeUiSdkModuleDefinition73 = CaptionsViewModelDefinition
internal val VeUiSdkModuleDefinition74 = VideoPreviewV2ViewModelDefinition
internal val VeUiSdkModuleDefinition75 = TextHelperDefinition
internal val VeUiSdkModuleDefinition76 = VideoTimelineDefinition
internal val VeUiSdkModuleDefinition77 = VoiceRecorderHelperDefinition
internal val VeUiSdkModuleDefinition78 = VideoPlayerStateHelperDefinition
internal val VeUiSdkModuleDefinition79 = AdjustTrackHelperDefinition
internal val VeUiSdkModuleDefinition80 = ExportHelperDefinition
internal val VeUiSdkModuleDefinition81 = TimelineManagerDefinition
internal val VeUiSdkModuleDefinition82: Definition<ThumbsHelper> = { ThumbsHelper(get(), androidContext()) }
internal val VeUiSdkModuleDefinition83: Definition<VideoEditorV2TimelineViewProvider> = { VideoEditorV2TimelineViewProvider() }
