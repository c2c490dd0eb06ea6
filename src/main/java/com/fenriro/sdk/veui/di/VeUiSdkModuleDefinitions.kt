/*
 * Lambda definitions for a Koin module, each run with the resolving Scope as receiver, so get,
 * getOrNull and androidContext inside them resolve other bindings at the moment the value is
 * requested. Some entries return a fixed enum value or a fresh instance; others pull dependencies,
 * a few by named qualifier, and those bindings must be registered in the same graph.
 */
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

// The definitions of the VeUiSdkModuleDefinition entries that have no *Definition object of their
// own, in the module's order. Each is named by what it provides: its Koin qualifier where it has
// one, else its type. The other entries use the *Definition objects beside this file.
internal val SlideShowSourceVideoDurationMsDefinition: Definition<Long> = { get<EditorConfig>().slideShowSourceVideoDurationMs }
/**
 * SlideShowSourceVideoDurationMsDefinition reads its value through get<EditorConfig>(), so
 * whatever EditorConfig this binding yields decides that duration.
 */
internal val EditorConfigDefinition: Definition<EditorConfig> = { EditorConfig() }
/**
 * Needs the Android context, the Long bound as minVideoSourceDuration, and a third dependency
 * resolved by the type of the constructor's last parameter.
 */
internal val EditorMediaContentLoaderDefinition: Definition<EditorMediaContentLoader> = {
    EditorMediaContentLoader(androidContext(), get(named("minVideoSourceDuration")), get())
}
/**
 * The declared type is Comparator<*>, so consumers look this up as a Comparator, not by the
 * concrete class.
 */
internal val CreationTimestampComparatorDefinition: Definition<Comparator<*>> = { CreationTimestampComparator() }
internal val EqualizerDefinition: Definition<Equalizer> = { Equalizer(get()) }
internal val ThumbAnimationViewDefinition: Definition<LottieThumbLoadingViewProvider> = { LottieThumbLoadingViewProvider() }
/**
 * Fixed choices: drafts enabled with a prompt to save, and the editor player scaled to fit the
 * screen height.
 */
internal val DraftConfigDefinition: Definition<DraftConfig> = { DraftConfig.ENABLED_ASK_TO_SAVE }
internal val EditorVideoScaleTypeDefinition: Definition<PlayerScaleType> = { PlayerScaleType.FIT_SCREEN_HEIGHT }
internal val RepeatedAudioMakerDefinition: Definition<WavRepeatedAudioMaker> = { WavRepeatedAudioMaker(androidContext()) }
internal val EditorBackDialogDefinition: Definition<EditorBackDialogProvider> = { EditorBackDialogProvider() }
/**
 * An anonymous object is enough here because CoverProvider declares no members.
 */
internal val CoverProviderDefinition: Definition<CoverProvider> = { object : CoverProvider {} }
internal val EffectsRepositoryDefinition: Definition<VideoEditorEffectsRepository> = { VideoEditorEffectsRepository(get()) }
/**
 * Both constructor arguments come from get(), each resolved by the parameter type the constructor
 * expects.
 */
internal val VoiceRecorderDefinition: Definition<AndroidMediaVoiceRecorder> = { AndroidMediaVoiceRecorder(get(), get()) }
internal val DraftOptionsDialogDefinition: Definition<DraftOptionsDialogProvider> = { DraftOptionsDialogProvider() }
internal val DraftNameGeneratorDefinition: Definition<DefaultDraftNameGenerator> = { DefaultDraftNameGenerator() }
internal val GiphyApiServiceDefinition: Definition<GiphyApiService> = {
    // The Giphy address: the host's "giphyEndpoint" setting, else Giphy's own
    GiphyApiService(get(named("internetAvailabilityInterceptor")), get(), getOrNull(named("giphyEndpoint")) ?: GiphyApiService.GIPHY_ENDPOINT)
}
internal val ExportParamsHolderDefinition: Definition<ExportParamsHolder> = { ExportParamsHolder() }
internal val StickerKeyProviderDefinition: Definition<StickerKeyProvider> = { StickerKeyProvider(get()) }
internal val GifPickerConfigurationsDefinition: Definition<GifPickerConfigurations> = { GifPickerConfigurations() }
internal val ThumbsHelperDefinition: Definition<ThumbsHelper> = { ThumbsHelper(get(), androidContext()) }
internal val VideoEditingEffectTimelineViewProviderDefinition: Definition<VideoEditorV2TimelineViewProvider> = { VideoEditorV2TimelineViewProvider() }
