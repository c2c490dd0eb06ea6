@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(KoinInternalApi::class)

package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.InterestLoader
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.DraftNameGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel
import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel
import com.fenriro.sdk.veui.ui.editing.AdjustTrackHelper
import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel
import com.fenriro.sdk.veui.ui.editing.ExportHelper
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.editing.VideoTimeline
import com.fenriro.sdk.veui.ui.editing.VoiceRecorderHelper
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel
import com.fenriro.sdk.veui.ui.editor.v2.VideoPreviewV2ViewModel
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel
import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel

import java.util.Comparator

import kotlin.collections.emptyList

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.registry.ScopeRegistry

/**
 * Dependency definitions of the video editor UI module. Singletons are indexed and, when the
 * module asks for it, also prepared for creation at start; factories are only indexed.
 */
internal object VeUiSdkModuleDefinition : (Module) -> Unit {
    /**
     * Of the 83 entries below, 58 are of kind Singleton and reach module.prepareForCreationAtStart whenever module._createdAtStart
     * returns true. The other 25 are of kind Factory and never reach module.prepareForCreationAtStart, whatever module._createdAtStart
     * returns. Every entry, of either kind, passes through module.indexPrimaryType and then KoinDefinition, in that order.
     */
    override fun invoke(module: Module) {
        with(module) {
            // Local names run one behind the entry numbers. instanceFactory belongs to the first
            // entry, and instanceFactoryK to entry K+1, so instanceFactory36 is the Comparator
            // entry's. Each definition object is used by exactly one entry, so adding an entry in
            // the middle renames none of the others' definitions.
            // Throughout this block an entry of kind Kind.Singleton is always wrapped in SingleInstanceFactory, and
            // one of kind Kind.Factory is always wrapped in FactoryInstanceFactory. When an entry switches kind,
            // change the wrapper and the module.prepareForCreationAtStart check with it, or the entry will mix one kind's
            // wrapper with the other's steps.
            val instanceFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    LoadingDialogProvider::class,
                    null,
                    LoadingDialogProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // module.indexPrimaryType runs before the module._createdAtStart check, so a singleton is handed to module.indexPrimaryType even
            // when the check fails. Only the module.prepareForCreationAtStart step is conditional.
            module.indexPrimaryType(instanceFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory)
            }
            // KoinDefinition is always the last call for an entry. It runs after module.indexPrimaryType and, for
            // singletons, after any module.prepareForCreationAtStart call, so moving it earlier changes the order that KoinDefinition
            // sees.
            KoinDefinition(module, instanceFactory)

            // ImageLoader is of kind Factory. Like every FactoryInstanceFactory-wrapped entry, it goes from module.indexPrimaryType
            // straight to KoinDefinition with no module._createdAtStart check in between.
            val instanceFactory1 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ImageLoader::class,
                    null,
                    ImageLoaderDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory1)
            KoinDefinition(module, instanceFactory1)

            // Three entries are registered against Long::class: taskDelayMs,
            // slideShowSourceVideoDurationMs and minVideoSourceDuration. Their qualifier strings
            // are the only thing that tells them apart, since class, wrapper and kind are the same
            // for all three. Each string must stay unique among them, and it must match exactly,
            // including case, wherever the value is requested by name.
            val named = named("taskDelayMs")
            val instanceFactory2 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Long::class,
                    named,
                    TaskDelayMsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory2)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory2)
            }
            KoinDefinition(module, instanceFactory2)

            val named1 = named("slideShowSourceVideoDurationMs")
            val instanceFactory3 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Long::class,
                    named1,
                    SlideShowSourceVideoDurationMsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory3)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory3)
            }
            KoinDefinition(module, instanceFactory3)

            // EditorConfig is an unqualified singleton. Any second EditorConfig entry would need a
            // qualifier to be told apart from this one.
            val instanceFactory4 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorConfig::class,
                    null,
                    EditorConfigDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory4)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory4)
            }
            KoinDefinition(module, instanceFactory4)

            // AudioPlayer is of kind Factory, so each request gets a separate instance. The other
            // entries here with player-related names, MusicPlaybackParams and
            // VideoPlayerStateHelper, are singletons.
            val instanceFactory5 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    AudioPlayer::class,
                    null,
                    AudioPlayerDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory5)
            KoinDefinition(module, instanceFactory5)

            val instanceFactory6 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorSessionHelper::class,
                    null,
                    EditorSessionHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory6)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory6)
            }
            KoinDefinition(module, instanceFactory6)

            val instanceFactory7 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SessionParamsProvider::class,
                    null,
                    SessionParamsProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory7)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory7)
            }
            KoinDefinition(module, instanceFactory7)

            val instanceFactory8 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorMediaContentLoader::class,
                    null,
                    EditorMediaContentLoaderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory8)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory8)
            }
            KoinDefinition(module, instanceFactory8)

            val instanceFactory9 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    MediaContentChangeListener::class,
                    null,
                    MediaContentChangeListenerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory9)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory9)
            }
            KoinDefinition(module, instanceFactory9)

            val instanceFactory10 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    LastMediaResourceProvider::class,
                    null,
                    LastMediaResourceProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory10)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory10)
            }
            KoinDefinition(module, instanceFactory10)

            val instanceFactory11 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SimpleMediaDataProvider::class,
                    null,
                    SimpleMediaDataProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory11)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory11)
            }
            KoinDefinition(module, instanceFactory11)

            // FeatureDurationConfigProvider is of kind Factory, while AutoCutMusicHelper later in
            // the module is a singleton.
            val instanceFactory12 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    FeatureDurationConfigProvider::class,
                    null,
                    FeatureDurationConfigProviderDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory12)
            KoinDefinition(module, instanceFactory12)

            val named2 = named("minVideoSourceDuration")
            val instanceFactory13 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Long::class,
                    named2,
                    TrimmerMinSourceVideoDurationDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory13)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory13)
            }
            KoinDefinition(module, instanceFactory13)

            // Four ContentFeatureProvider singletons follow: musicTrackProvider,
            // recommendedSoundsMusicTrackProvider, mediaDataProvider and
            // openFromGalleryMediaDataProvider. They share class and kind, so the qualifier string
            // is their only distinguishing key. Giving two of them the same string, or dropping a
            // string, leaves them indistinguishable by class and name.
            val named3 = named("musicTrackProvider")
            val instanceFactory14 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ContentFeatureProvider::class,
                    named3,
                    MusicTrackProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory14)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory14)
            }
            KoinDefinition(module, instanceFactory14)

            val named4 = named("recommendedSoundsMusicTrackProvider")
            val instanceFactory15 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ContentFeatureProvider::class,
                    named4,
                    MusicTrackProviderAltDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory15)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory15)
            }
            KoinDefinition(module, instanceFactory15)

            val named5 = named("mediaDataProvider")
            val instanceFactory16 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ContentFeatureProvider::class,
                    named5,
                    EmptyMediaContentProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory16)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory16)
            }
            KoinDefinition(module, instanceFactory16)

            val named6 = named("openFromGalleryMediaDataProvider")
            val instanceFactory17 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ContentFeatureProvider::class,
                    named6,
                    EmptyOpenFromGalleryMediaContentProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory17)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory17)
            }
            KoinDefinition(module, instanceFactory17)

            // String::class with the qualifier giphyRating is the only String entry in this
            // module. Its qualifier is still its sole key beyond the class itself.
            val named7 = named("giphyRating")
            val instanceFactory18 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    String::class,
                    named7,
                    GiphyRatingDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory18)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory18)
            }
            KoinDefinition(module, instanceFactory18)

            val instanceFactory19 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    StickerLoader::class,
                    null,
                    StickerLoaderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory19)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory19)
            }
            KoinDefinition(module, instanceFactory19)

            val instanceFactory20 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    InterestLoader::class,
                    null,
                    InterestLoaderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory20)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory20)
            }
            KoinDefinition(module, instanceFactory20)

            // The key is the nested type InternalSdkAnalytics.InternalAnalyticsReporter, not the
            // outer InternalSdkAnalytics. This is a Factory entry, so it never reaches module.prepareForCreationAtStart.
            val instanceFactory21 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    InternalSdkAnalytics.InternalAnalyticsReporter::class,
                    null,
                    InternalAnalyticsReporterDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory21)
            KoinDefinition(module, instanceFactory21)

            val instanceFactory22 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TextOnVideoTypefaceProvider::class,
                    null,
                    TextOnVideoTypefaceProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory22)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory22)
            }
            KoinDefinition(module, instanceFactory22)

            val instanceFactory23 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TextOnVideoColorProvider::class,
                    null,
                    TextOnVideoColorProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory23)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory23)
            }
            KoinDefinition(module, instanceFactory23)

            val instanceFactory24 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    InteractionOnVideoAppearanceParamsProvider::class,
                    null,
                    InteractionOnVideoAppearanceParamsProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory24)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory24)
            }
            KoinDefinition(module, instanceFactory24)

            val instanceFactory25 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ColorGenerator::class,
                    null,
                    ColorGeneratorDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory25)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory25)
            }
            KoinDefinition(module, instanceFactory25)

            val instanceFactory26 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorEffects::class,
                    null,
                    EditorEffectsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory26)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory26)
            }
            KoinDefinition(module, instanceFactory26)

            val instanceFactory27 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VibrationManager::class,
                    null,
                    VibrationManagerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory27)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory27)
            }
            KoinDefinition(module, instanceFactory27)

            // ImageConverter and the IBlur entry below are both of kind Factory and unqualified.
            // They never reach module.prepareForCreationAtStart.
            val instanceFactory28 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ImageConverter::class,
                    null,
                    ImageConverterDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory28)
            KoinDefinition(module, instanceFactory28)

            val instanceFactory29 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    IBlur::class,
                    null,
                    BlurDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory29)
            KoinDefinition(module, instanceFactory29)

            val instanceFactory30 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SessionSerializer::class,
                    null,
                    SessionSerializerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory30)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory30)
            }
            KoinDefinition(module, instanceFactory30)

            val instanceFactory31 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ConfirmationDialogProvider::class,
                    null,
                    ConfirmationDialogProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory31)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory31)
            }
            KoinDefinition(module, instanceFactory31)

            val instanceFactory32 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    MusicPlaybackParams::class,
                    null,
                    MusicPlaybackParamsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory32)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory32)
            }
            KoinDefinition(module, instanceFactory32)

            // This is one of two DurationFormatter singletons. galleryDurationFormatter and
            // draftDurationFormatter share the class and are separated only by these strings.
            val named8 = named("galleryDurationFormatter")
            val instanceFactory33 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    DurationFormatter::class,
                    named8,
                    GalleryDurationFormatterDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory33)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory33)
            }
            KoinDefinition(module, instanceFactory33)

            // This is the DurationFormatter qualified as draftDurationFormatter. It has the same
            // class and kind as galleryDurationFormatter above, and uses its own definition
            // object.
            val named9 = named("draftDurationFormatter")
            val instanceFactory34 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    DurationFormatter::class,
                    named9,
                    DraftDurationFormatterDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory34)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory34)
            }
            KoinDefinition(module, instanceFactory34)

            val instanceFactory35 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TrackDataValidator::class,
                    null,
                    TrackDataValidatorDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory35)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory35)
            }
            KoinDefinition(module, instanceFactory35)

            // Comparator::class is a class literal with no type argument, so the element type of
            // the comparator plays no part in this key. This is the only Comparator entry in the
            // module, it has no qualifier, and as a Factory it produces a new instance per
            // request.
            val instanceFactory36 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Comparator::class,
                    null,
                    CreationTimestampComparatorDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory36)
            KoinDefinition(module, instanceFactory36)

            // Equalizer is of kind Factory, while FFmpegAudioProcessor further down is a
            // singleton. The two audio entries therefore differ in lifetime.
            val instanceFactory37 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Equalizer::class,
                    null,
                    EqualizerDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory37)
            KoinDefinition(module, instanceFactory37)

            // ViewProvider is registered only under thumbAnimationView, as a Factory. Each request
            // yields a new instance rather than one shared object.
            val named10 = named("thumbAnimationView")
            val instanceFactory38 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ViewProvider::class,
                    named10,
                    ThumbAnimationViewDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory38)
            KoinDefinition(module, instanceFactory38)

            // DraftConfig is of kind Factory, while the draft name and dialog entries around it
            // differ. DraftNameGenerator is also a Factory, but the draftOptionsDialog provider is
            // a singleton.
            val instanceFactory39 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    DraftConfig::class,
                    null,
                    DraftConfigDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory39)
            KoinDefinition(module, instanceFactory39)

            // PlayerScaleType is keyed by editorVideoScaleType and is of kind Factory, so the
            // value is produced again on every request instead of being kept.
            val named11 = named("editorVideoScaleType")
            val instanceFactory40 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    PlayerScaleType::class,
                    named11,
                    EditorVideoScaleTypeDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory40)
            KoinDefinition(module, instanceFactory40)

            val instanceFactory41 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    RepeatedAudioMaker::class,
                    null,
                    RepeatedAudioMakerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory41)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory41)
            }
            KoinDefinition(module, instanceFactory41)

            // This is one of two PopUpDialogProvider singletons. It is told apart from
            // draftOptionsDialog below only by its qualifier string.
            val named12 = named("editorBackDialog")
            val instanceFactory42 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    PopUpDialogProvider::class,
                    named12,
                    EditorBackDialogDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory42)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory42)
            }
            KoinDefinition(module, instanceFactory42)

            val instanceFactory43 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CoverProvider::class,
                    null,
                    CoverProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory43)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory43)
            }
            KoinDefinition(module, instanceFactory43)

            val instanceFactory44 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EffectsRepository::class,
                    null,
                    EffectsRepositoryDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory44)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory44)
            }
            KoinDefinition(module, instanceFactory44)

            val instanceFactory45 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VoiceRecorder::class,
                    null,
                    VoiceRecorderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory45)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory45)
            }
            KoinDefinition(module, instanceFactory45)

            // This is the second PopUpDialogProvider, qualified as draftOptionsDialog. The two
            // dialog entries differ in their definition object and their qualifier, not in class
            // or kind.
            val named13 = named("draftOptionsDialog")
            val instanceFactory46 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    PopUpDialogProvider::class,
                    named13,
                    DraftOptionsDialogDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory46)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory46)
            }
            KoinDefinition(module, instanceFactory46)

            // DraftNameGenerator is of kind Factory, so it is the only entry in the draft-related
            // group that produces a new instance per request, next to the DraftConfig factory
            // above.
            val instanceFactory47 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    DraftNameGenerator::class,
                    null,
                    DraftNameGeneratorDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory47)
            KoinDefinition(module, instanceFactory47)

            // GiphyApiService and CaptionsApiService are both unqualified singletons. Each is the
            // only entry of its class in this module.
            val instanceFactory48 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    GiphyApiService::class,
                    null,
                    GiphyApiServiceDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory48)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory48)
            }
            KoinDefinition(module, instanceFactory48)

            val instanceFactory49 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ExportParamsHolder::class,
                    null,
                    ExportParamsHolderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory49)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory49)
            }
            KoinDefinition(module, instanceFactory49)

            val instanceFactory50 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    StickerKeyProvider::class,
                    null,
                    StickerKeyProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory50)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory50)
            }
            KoinDefinition(module, instanceFactory50)

            val instanceFactory51 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    GifPickerConfigurations::class,
                    null,
                    GifPickerConfigurationsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory51)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory51)
            }
            KoinDefinition(module, instanceFactory51)

            // EditorSessionProvider and VideoTrimmerSessionProvider are separate classes, each
            // registered once as an unqualified singleton.
            val instanceFactory52 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorSessionProvider::class,
                    null,
                    EditorSessionProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory52)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory52)
            }
            KoinDefinition(module, instanceFactory52)

            val instanceFactory53 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoTrimmerSessionProvider::class,
                    null,
                    VideoTrimmerSessionProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory53)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory53)
            }
            KoinDefinition(module, instanceFactory53)

            val instanceFactory54 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ThumbCollectorsCache::class,
                    null,
                    ThumbCollectorsCacheDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory54)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory54)
            }
            KoinDefinition(module, instanceFactory54)

            val instanceFactory55 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ThumbAspectProvider::class,
                    null,
                    ThumbAspectProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory55)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory55)
            }
            KoinDefinition(module, instanceFactory55)

            val instanceFactory56 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TrimmerActionsProvider::class,
                    null,
                    TrimmerActionsProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory56)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory56)
            }
            KoinDefinition(module, instanceFactory56)

            val instanceFactory57 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SharingActionHandler::class,
                    null,
                    SharingActionHandlerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory57)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory57)
            }
            KoinDefinition(module, instanceFactory57)

            // VideoTrimmerViewModel through AutoCutViewModel are eight view model entries, all of
            // kind Factory wrapped in FactoryInstanceFactory. None of them is passed to module.prepareForCreationAtStart, so none is created
            // ahead of use by this module.
            val instanceFactory58 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoTrimmerViewModel::class,
                    null,
                    VideoTrimmerViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory58)
            KoinDefinition(module, instanceFactory58)

            val instanceFactory59 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorViewModel::class,
                    null,
                    EditorViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory59)
            KoinDefinition(module, instanceFactory59)

            val instanceFactory60 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CoverImageViewModel::class,
                    null,
                    CoverImageViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory60)
            KoinDefinition(module, instanceFactory60)

            val instanceFactory61 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorStickersViewModel::class,
                    null,
                    EditorStickersViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory61)
            KoinDefinition(module, instanceFactory61)

            val instanceFactory62 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    InteractionOnVideoViewModel::class,
                    null,
                    InteractionOnVideoViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory62)
            KoinDefinition(module, instanceFactory62)

            val instanceFactory63 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    DraftsViewModel::class,
                    null,
                    DraftsViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory63)
            KoinDefinition(module, instanceFactory63)

            val instanceFactory64 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoSharingViewModel::class,
                    null,
                    VideoSharingViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory64)
            KoinDefinition(module, instanceFactory64)

            val instanceFactory65 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    AutoCutViewModel::class,
                    null,
                    AutoCutViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory65)
            KoinDefinition(module, instanceFactory65)

            // CaptionsApiService and CaptionsLoader are consecutive singletons, while
            // CaptionsViewModel further down is a Factory.
            val instanceFactory66 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CaptionsApiService::class,
                    null,
                    CaptionsApiServiceDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory66)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory66)
            }
            KoinDefinition(module, instanceFactory66)

            val instanceFactory67 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CaptionsLoader::class,
                    null,
                    CaptionsLoaderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory67)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory67)
            }
            KoinDefinition(module, instanceFactory67)

            // FFmpegAudioProcessor is a singleton, so it is handed to module.prepareForCreationAtStart when module._createdAtStart is
            // true, unlike the Equalizer factory.
            val instanceFactory68 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    FFmpegAudioProcessor::class,
                    null,
                    FFmpegAudioProcessorDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory68)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory68)
            }
            KoinDefinition(module, instanceFactory68)

            val instanceFactory69 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    AdvancedAudioVolumeParamsProvider::class,
                    null,
                    AdvancedAudioVolumeParamsProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory69)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory69)
            }
            KoinDefinition(module, instanceFactory69)

            val instanceFactory70 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    AutoCutMusicHelper::class,
                    null,
                    AutoCutMusicHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory70)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory70)
            }
            KoinDefinition(module, instanceFactory70)

            // VideoEditorV2ViewModel, CaptionsViewModel and VideoPreviewV2ViewModel follow the
            // same factory pattern as the other view models. That brings the total to eleven view
            // model entries, none of them singletons.
            val instanceFactory71 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoEditorV2ViewModel::class,
                    null,
                    VideoEditorV2ViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory71)
            KoinDefinition(module, instanceFactory71)

            val instanceFactory72 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CaptionsViewModel::class,
                    null,
                    CaptionsViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory72)
            KoinDefinition(module, instanceFactory72)

            val instanceFactory73 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoPreviewV2ViewModel::class,
                    null,
                    VideoPreviewV2ViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory73)
            KoinDefinition(module, instanceFactory73)

            // The editing helpers TextHelper, VideoTimeline, VoiceRecorderHelper,
            // VideoPlayerStateHelper, AdjustTrackHelper and TimelineManager are singletons. They
            // reach module.prepareForCreationAtStart when module._createdAtStart is true.
            val instanceFactory74 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TextHelper::class,
                    null,
                    TextHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory74)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory74)
            }
            KoinDefinition(module, instanceFactory74)

            val instanceFactory75 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoTimeline::class,
                    null,
                    VideoTimelineDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory75)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory75)
            }
            KoinDefinition(module, instanceFactory75)

            val instanceFactory76 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VoiceRecorderHelper::class,
                    null,
                    VoiceRecorderHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory76)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory76)
            }
            KoinDefinition(module, instanceFactory76)

            val instanceFactory77 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoPlayerStateHelper::class,
                    null,
                    VideoPlayerStateHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory77)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory77)
            }
            KoinDefinition(module, instanceFactory77)

            val instanceFactory78 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    AdjustTrackHelper::class,
                    null,
                    AdjustTrackHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory78)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory78)
            }
            KoinDefinition(module, instanceFactory78)

            // ExportHelper sits among singleton helpers but is of kind Factory and wrapped in FactoryInstanceFactory.
            // It skips the module.prepareForCreationAtStart step that its neighbours take.
            val instanceFactory79 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ExportHelper::class,
                    null,
                    ExportHelperDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory79)
            KoinDefinition(module, instanceFactory79)

            val instanceFactory80 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TimelineManager::class,
                    null,
                    TimelineManagerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory80)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory80)
            }
            KoinDefinition(module, instanceFactory80)

            // ThumbsHelper is also a Factory amid singleton helpers, in contrast to
            // ThumbCollectorsCache and ThumbAspectProvider, which are singletons.
            val instanceFactory81 = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ThumbsHelper::class,
                    null,
                    ThumbsHelperDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory81)
            KoinDefinition(module, instanceFactory81)

            // This is the last entry and the only TimelineViewProvider here, yet it carries the
            // qualifier videoEditingEffectTimelineViewProvider. Its key therefore includes that
            // string even though no other entry shares its class.
            val named14 = named("videoEditingEffectTimelineViewProvider")
            val instanceFactory82 = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TimelineViewProvider::class,
                    named14,
                    VideoEditingEffectTimelineViewProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(instanceFactory82)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(instanceFactory82)
            }
            KoinDefinition(module, instanceFactory82)
        }
    }
}
