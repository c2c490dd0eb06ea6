/*
 * Registers the video editor UI's dependencies into the Koin Module passed to invoke. For each
 * dependency it builds a BeanDefinition in the root scope and wraps it in the instance factory
 * that matches its kind. It then indexes that factory under its class and optional string
 * qualifier and, for singletons only, queues it for creation at start when the module was built
 * with createdAtStart. Nothing is resolved while this runs: each definition object is stored, and
 * Koin calls it only when something asks for that class and qualifier, or at start for queued
 * singletons. The only state touched is the given Module, and every factory object is created
 * inside invoke, so invoking this on a second Module gives that module its own independent
 * entries. The file-level Suppress and OptIn let this code reach Koin members that sit outside the
 * library's ordinary public surface, such as _createdAtStart, indexPrimaryType and
 * prepareForCreationAtStart.
 */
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
        // Every BeanDefinition in this block passes ScopeRegistry.rootScopeQualifier, so each
        // entry lives in Koin's root scope and can be resolved from it without opening a narrower
        // scope first. Every one also passes emptyList() as its secondary types, so an entry is
        // found only under the class it names, never under a supertype of that class. A lookup by
        // a parent type therefore misses these entries unless the caller asks for the exact class
        // written here.
        with(module) {
            // Each entry's locals are named after it: xFactory holds its instance factory and, where
            // it has a qualifier, xName holds that, x being the qualifier string or else the
            // registered class (blurFactory for IBlur). Each definition object is used by exactly
            // one entry, and adding an entry renames none of the others' locals.
            // Throughout this block an entry of kind Kind.Singleton is always wrapped in SingleInstanceFactory, and
            // one of kind Kind.Factory is always wrapped in FactoryInstanceFactory. When an entry switches kind,
            // change the wrapper and the module.prepareForCreationAtStart check with it, or the entry will mix one kind's
            // wrapper with the other's steps.
            val loadingDialogProviderFactory = SingleInstanceFactory(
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
            module.indexPrimaryType(loadingDialogProviderFactory)
            // module._createdAtStart is the flag the Module was built with. It is read again for
            // each singleton, but nothing in this block changes it, so every singleton here gets
            // the same answer during one invoke call.
            if (module._createdAtStart) {
                // prepareForCreationAtStart queues this factory so that Koin builds the
                // LoadingDialogProvider when the container starts rather than on its first lookup.
                // Anything LoadingDialogProviderDefinition resolves must then already be
                // registered at start, and an exception thrown by that definition surfaces during
                // startup instead of at first use.
                module.prepareForCreationAtStart(loadingDialogProviderFactory)
            }
            // KoinDefinition is always the last call for an entry. It runs after module.indexPrimaryType and, for
            // singletons, after any module.prepareForCreationAtStart call, so moving it earlier changes the order that KoinDefinition
            // sees.
            KoinDefinition(module, loadingDialogProviderFactory)

            // ImageLoader is of kind Factory. Like every FactoryInstanceFactory-wrapped entry, it goes from module.indexPrimaryType
            // straight to KoinDefinition with no module._createdAtStart check in between.
            val imageLoaderFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ImageLoader::class,
                    null,
                    ImageLoaderDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // A FactoryInstanceFactory keeps no instance. Each lookup of ImageLoader calls
            // ImageLoaderDefinition again, so two callers never share one ImageLoader through this
            // entry, and any state inside one lasts only as long as its caller holds it.
            module.indexPrimaryType(imageLoaderFactory)
            // KoinDefinition only pairs the module with the factory just indexed. It adds no
            // second index key, so ImageLoader stays reachable only as ImageLoader with no
            // qualifier.
            KoinDefinition(module, imageLoaderFactory)

            // named wraps the string in a qualifier, and that qualifier becomes part of the index
            // key. A lookup must pass exactly taskDelayMs to reach this value; a Long requested
            // without a qualifier, or under another name, maps to a different key.
            val taskDelayMsName = named("taskDelayMs")
            // Several entries in this block register the built-in Long class, and only their
            // qualifiers (taskDelayMs, slideShowSourceVideoDurationMs, minVideoSourceDuration)
            // keep them apart. As a singleton, the value TaskDelayMsDefinition yields is computed
            // once and then returned to every caller.
            val taskDelayMsFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Long::class,
                    taskDelayMsName,
                    TaskDelayMsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // The key indexed here combines Long, the taskDelayMs qualifier and the root scope
            // qualifier. If the string in named() is renamed, any lookup still using the old
            // string no longer finds this entry.
            module.indexPrimaryType(taskDelayMsFactory)
            // When _createdAtStart is false this check is skipped, and the Long is produced on its
            // first lookup instead. Either way the SingleInstanceFactory keeps that one value
            // afterwards.
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(taskDelayMsFactory)
            }
            KoinDefinition(module, taskDelayMsFactory)

            // Here the qualifier string and the definition object's name agree. Code asking for
            // this duration must still pass slideShowSourceVideoDurationMs, because the Long
            // entries in this block are told apart by nothing else.
            val slideShowSourceVideoDurationMsName = named("slideShowSourceVideoDurationMs")
            // Being a singleton, this duration is produced once per container by
            // SlideShowSourceVideoDurationMsDefinition. If that definition reads something that
            // changes later, callers still see the first value, unlike the factory entries that
            // rerun their definition on each lookup.
            val slideShowSourceVideoDurationMsFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Long::class,
                    slideShowSourceVideoDurationMsName,
                    SlideShowSourceVideoDurationMsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(slideShowSourceVideoDurationMsFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(slideShowSourceVideoDurationMsFactory)
            }
            KoinDefinition(module, slideShowSourceVideoDurationMsFactory)

            // EditorConfig is registered without a qualifier, so any unqualified EditorConfig
            // lookup in the root scope reaches this entry. Once created, the same EditorConfig
            // object is handed to every component that resolves it.
            val editorConfigFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorConfig::class,
                    null,
                    EditorConfigDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // The key for this entry holds EditorConfig and no name. A second unqualified
            // EditorConfig entry in this module would share the same index key.
            module.indexPrimaryType(editorConfigFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(editorConfigFactory)
            }
            KoinDefinition(module, editorConfigFactory)

            // AudioPlayer is of kind Factory, so each component that resolves AudioPlayer gets its
            // own object from AudioPlayerDefinition. State held by one such player does not appear
            // in another obtained through this entry.
            val audioPlayerFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    AudioPlayer::class,
                    null,
                    AudioPlayerDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // Indexing a factory works the same way as indexing a singleton: the key is the class
            // plus qualifier. Kind affects only whether an instance is kept, not how the entry is
            // found.
            module.indexPrimaryType(audioPlayerFactory)
            KoinDefinition(module, audioPlayerFactory)

            // EditorSessionHelper is a singleton, as are SessionParamsProvider and the media
            // entries that follow. Each of them is built at most once per container, and its state
            // is shared by every component that resolves it.
            val editorSessionHelperFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorSessionHelper::class,
                    null,
                    EditorSessionHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(editorSessionHelperFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(editorSessionHelperFactory)
            }
            KoinDefinition(module, editorSessionHelperFactory)

            // If createdAtStart is false, SessionParamsProvider is built lazily on the first
            // lookup. The single instance is then kept and returned on every later lookup.
            val sessionParamsProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SessionParamsProvider::class,
                    null,
                    SessionParamsProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(sessionParamsProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(sessionParamsProviderFactory)
            }
            KoinDefinition(module, sessionParamsProviderFactory)

            // EditorMediaContentLoaderDefinition is not called here, only when the entry is
            // resolved or, if queued, at start after modules are loaded. It may therefore depend
            // on entries declared further down this block, such as the editor helpers, because
            // declaration order here does not decide what is available.
            val editorMediaContentLoaderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorMediaContentLoader::class,
                    null,
                    EditorMediaContentLoaderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(editorMediaContentLoaderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(editorMediaContentLoaderFactory)
            }
            KoinDefinition(module, editorMediaContentLoaderFactory)

            // MediaContentChangeListener is a singleton, so one listener object serves every
            // caller. Any state kept inside it is seen by every component that resolves it.
            val mediaContentChangeListenerFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    MediaContentChangeListener::class,
                    null,
                    MediaContentChangeListenerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(mediaContentChangeListenerFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(mediaContentChangeListenerFactory)
            }
            KoinDefinition(module, mediaContentChangeListenerFactory)

            // LastMediaResourceProvider is unqualified and of kind Singleton. Like the other
            // singletons, its one instance lives as long as the container keeps this factory.
            val lastMediaResourceProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    LastMediaResourceProvider::class,
                    null,
                    LastMediaResourceProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(lastMediaResourceProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(lastMediaResourceProviderFactory)
            }
            KoinDefinition(module, lastMediaResourceProviderFactory)

            // SimpleMediaDataProvider is keyed by its own class without a qualifier. That keeps it
            // apart from the ContentFeatureProvider entries named mediaDataProvider and
            // openFromGalleryMediaDataProvider further down, which are looked up by
            // ContentFeatureProvider plus a name, not by this class.
            val simpleMediaDataProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SimpleMediaDataProvider::class,
                    null,
                    SimpleMediaDataProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(simpleMediaDataProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(simpleMediaDataProviderFactory)
            }
            KoinDefinition(module, simpleMediaDataProviderFactory)

            // FeatureDurationConfigProviderDefinition runs on every lookup. Two lookups of
            // FeatureDurationConfigProvider return two distinct objects, so callers that need to
            // agree on one instance must share the object they got rather than resolve it again.
            val featureDurationConfigProviderFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    FeatureDurationConfigProvider::class,
                    null,
                    FeatureDurationConfigProviderDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(featureDurationConfigProviderFactory)
            KoinDefinition(module, featureDurationConfigProviderFactory)

            // The qualifier string minVideoSourceDuration differs from the definition object's
            // name, TrimmerMinSourceVideoDurationDefinition. Lookups go by the string passed to
            // named, so callers must use minVideoSourceDuration, and renaming the definition
            // object changes nothing for them.
            val minVideoSourceDurationName = named("minVideoSourceDuration")
            // This is another singleton Long and, like the others, is told apart only by its
            // qualifier. Its value is fixed once TrimmerMinSourceVideoDurationDefinition has
            // produced it.
            val minVideoSourceDurationFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Long::class,
                    minVideoSourceDurationName,
                    TrimmerMinSourceVideoDurationDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(minVideoSourceDurationFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(minVideoSourceDurationFactory)
            }
            KoinDefinition(module, minVideoSourceDurationFactory)

            // musicTrackProvider is the first of several ContentFeatureProvider entries told apart
            // only by their qualifiers. Koin keys by class alone, so any type arguments a caller
            // writes at the lookup site are not part of the key, and the caller must pick the
            // right name to get the intended provider.
            val musicTrackProviderName = named("musicTrackProvider")
            val musicTrackProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ContentFeatureProvider::class,
                    musicTrackProviderName,
                    MusicTrackProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(musicTrackProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(musicTrackProviderFactory)
            }
            KoinDefinition(module, musicTrackProviderFactory)

            // recommendedSoundsMusicTrackProvider is backed by MusicTrackProviderAltDefinition,
            // whose name does not match the qualifier. A lookup for ContentFeatureProvider named
            // musicTrackProvider reaches MusicTrackProviderDefinition instead, so swapping the two
            // strings swaps which definition each caller gets.
            val recommendedSoundsMusicTrackProviderName = named("recommendedSoundsMusicTrackProvider")
            val recommendedSoundsMusicTrackProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ContentFeatureProvider::class,
                    recommendedSoundsMusicTrackProviderName,
                    MusicTrackProviderAltDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(recommendedSoundsMusicTrackProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(recommendedSoundsMusicTrackProviderFactory)
            }
            KoinDefinition(module, recommendedSoundsMusicTrackProviderFactory)

            // The qualifier mediaDataProvider is bound to EmptyMediaContentProviderDefinition.
            // Callers resolve it by the name mediaDataProvider, and what the instance holds is
            // decided entirely inside that definition object.
            val mediaDataProviderName = named("mediaDataProvider")
            val mediaDataProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ContentFeatureProvider::class,
                    mediaDataProviderName,
                    EmptyMediaContentProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(mediaDataProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(mediaDataProviderFactory)
            }
            KoinDefinition(module, mediaDataProviderFactory)

            // openFromGalleryMediaDataProvider pairs with
            // EmptyOpenFromGalleryMediaContentProviderDefinition. This entry and mediaDataProvider
            // are both singletons, so each keeps its own single instance, and the two are separate
            // objects even though they share the ContentFeatureProvider class.
            val openFromGalleryMediaDataProviderName = named("openFromGalleryMediaDataProvider")
            val openFromGalleryMediaDataProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ContentFeatureProvider::class,
                    openFromGalleryMediaDataProviderName,
                    EmptyOpenFromGalleryMediaContentProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(openFromGalleryMediaDataProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(openFromGalleryMediaDataProviderFactory)
            }
            KoinDefinition(module, openFromGalleryMediaDataProviderFactory)

            // giphyRating is the only String entry in this block, but it still carries a
            // qualifier, so an unqualified String lookup does not reach it. Once
            // GiphyRatingDefinition has produced the value, it stays fixed for the container's
            // life.
            val giphyRatingName = named("giphyRating")
            val giphyRatingFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    String::class,
                    giphyRatingName,
                    GiphyRatingDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(giphyRatingFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(giphyRatingFactory)
            }
            KoinDefinition(module, giphyRatingFactory)

            // StickerLoader is a singleton, so the object StickerLoaderDefinition builds is shared
            // by every screen that resolves StickerLoader.
            val stickerLoaderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    StickerLoader::class,
                    null,
                    StickerLoaderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(stickerLoaderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(stickerLoaderFactory)
            }
            KoinDefinition(module, stickerLoaderFactory)

            // InterestLoader is unqualified, so it is found by its class alone. Its single
            // instance is created either at start, when queued, or on first lookup.
            val interestLoaderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    InterestLoader::class,
                    null,
                    InterestLoaderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(interestLoaderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(interestLoaderFactory)
            }
            KoinDefinition(module, interestLoaderFactory)

            // The key is the nested type InternalSdkAnalytics.InternalAnalyticsReporter, not the
            // outer InternalSdkAnalytics. This is a Factory entry, so it never reaches module.prepareForCreationAtStart.
            val internalAnalyticsReporterFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    InternalSdkAnalytics.InternalAnalyticsReporter::class,
                    null,
                    InternalAnalyticsReporterDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // Because this is a factory, each component asking for InternalAnalyticsReporter gets
            // a new reporter from InternalAnalyticsReporterDefinition. Reporters obtained
            // separately keep no shared state through this entry.
            module.indexPrimaryType(internalAnalyticsReporterFactory)
            KoinDefinition(module, internalAnalyticsReporterFactory)

            // TextOnVideoTypefaceProvider is a singleton, as are TextOnVideoColorProvider and
            // InteractionOnVideoAppearanceParamsProvider below. The overlays that resolve them
            // each share one provider object rather than building their own.
            val textOnVideoTypefaceProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TextOnVideoTypefaceProvider::class,
                    null,
                    TextOnVideoTypefaceProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(textOnVideoTypefaceProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(textOnVideoTypefaceProviderFactory)
            }
            KoinDefinition(module, textOnVideoTypefaceProviderFactory)

            // TextOnVideoColorProvider is keyed separately from the typeface provider, so
            // replacing one definition object does not affect lookups of the other.
            val textOnVideoColorProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TextOnVideoColorProvider::class,
                    null,
                    TextOnVideoColorProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(textOnVideoColorProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(textOnVideoColorProviderFactory)
            }
            KoinDefinition(module, textOnVideoColorProviderFactory)

            // InteractionOnVideoAppearanceParamsProvider is unqualified and kept as one instance.
            // Every caller that reads appearance parameters from it reads the same object.
            val interactionOnVideoAppearanceParamsProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    InteractionOnVideoAppearanceParamsProvider::class,
                    null,
                    InteractionOnVideoAppearanceParamsProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(interactionOnVideoAppearanceParamsProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(interactionOnVideoAppearanceParamsProviderFactory)
            }
            KoinDefinition(module, interactionOnVideoAppearanceParamsProviderFactory)

            // One ColorGenerator object serves all callers, so any internal state it keeps is
            // shared across them rather than restarted for each lookup.
            val colorGeneratorFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ColorGenerator::class,
                    null,
                    ColorGeneratorDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(colorGeneratorFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(colorGeneratorFactory)
            }
            KoinDefinition(module, colorGeneratorFactory)

            // EditorEffects is a singleton, so EditorEffectsDefinition runs at most once per
            // container, and later lookups reuse that result.
            val editorEffectsFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorEffects::class,
                    null,
                    EditorEffectsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(editorEffectsFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(editorEffectsFactory)
            }
            KoinDefinition(module, editorEffectsFactory)

            // VibrationManager is built once and shared. When createdAtStart is true, it is
            // created during startup together with the other queued singletons.
            val vibrationManagerFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VibrationManager::class,
                    null,
                    VibrationManagerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(vibrationManagerFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(vibrationManagerFactory)
            }
            KoinDefinition(module, vibrationManagerFactory)

            // ImageConverter and the IBlur entry below are both of kind Factory and unqualified.
            // They never reach module.prepareForCreationAtStart.
            val imageConverterFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ImageConverter::class,
                    null,
                    ImageConverterDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // ImageConverterDefinition runs on each lookup, so every caller gets its own
            // ImageConverter.
            module.indexPrimaryType(imageConverterFactory)
            KoinDefinition(module, imageConverterFactory)

            // The key is IBlur with no qualifier. Each lookup builds a new object through
            // BlurDefinition, so no blur instance is reused between callers.
            val blurFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    IBlur::class,
                    null,
                    BlurDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(blurFactory)
            KoinDefinition(module, blurFactory)

            // SessionSerializer is one shared instance, so every component that resolves it uses
            // the same serializer object.
            val sessionSerializerFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SessionSerializer::class,
                    null,
                    SessionSerializerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(sessionSerializerFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(sessionSerializerFactory)
            }
            KoinDefinition(module, sessionSerializerFactory)

            // ConfirmationDialogProvider is a singleton without a qualifier, so every unqualified
            // lookup of it returns the same provider object.
            val confirmationDialogProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ConfirmationDialogProvider::class,
                    null,
                    ConfirmationDialogProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(confirmationDialogProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(confirmationDialogProviderFactory)
            }
            KoinDefinition(module, confirmationDialogProviderFactory)

            // MusicPlaybackParams is a singleton, so the one object made by
            // MusicPlaybackParamsDefinition is shared. Any state it holds is the same for every
            // caller that resolves it.
            val musicPlaybackParamsFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    MusicPlaybackParams::class,
                    null,
                    MusicPlaybackParamsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(musicPlaybackParamsFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(musicPlaybackParamsFactory)
            }
            KoinDefinition(module, musicPlaybackParamsFactory)

            // galleryDurationFormatter and draftDurationFormatter are both DurationFormatter
            // singletons with separate definition objects. The qualifier alone picks the gallery
            // or the draft formatter, so passing the other of the two names gives the other
            // formatter without any error.
            val galleryDurationFormatterName = named("galleryDurationFormatter")
            val galleryDurationFormatterFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    DurationFormatter::class,
                    galleryDurationFormatterName,
                    GalleryDurationFormatterDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(galleryDurationFormatterFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(galleryDurationFormatterFactory)
            }
            KoinDefinition(module, galleryDurationFormatterFactory)

            // This key differs from the gallery formatter's only in the qualifier string. Each of
            // the two entries keeps its own single instance.
            val draftDurationFormatterName = named("draftDurationFormatter")
            val draftDurationFormatterFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    DurationFormatter::class,
                    draftDurationFormatterName,
                    DraftDurationFormatterDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(draftDurationFormatterFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(draftDurationFormatterFactory)
            }
            KoinDefinition(module, draftDurationFormatterFactory)

            // TrackDataValidator is unqualified and kept once. Every lookup returns the instance
            // first built by TrackDataValidatorDefinition.
            val trackDataValidatorFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TrackDataValidator::class,
                    null,
                    TrackDataValidatorDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(trackDataValidatorFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(trackDataValidatorFactory)
            }
            KoinDefinition(module, trackDataValidatorFactory)

            // Comparator is registered as the plain Comparator class, with no qualifier and no
            // element type in the key. Any unqualified Comparator lookup in the root scope
            // therefore reaches CreationTimestampComparatorDefinition, whatever element type the
            // caller expects, and a second unqualified Comparator entry would share this index
            // key.
            val comparatorFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Comparator::class,
                    null,
                    CreationTimestampComparatorDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // As a factory, each lookup of Comparator calls CreationTimestampComparatorDefinition
            // again, so each caller gets a separate comparator object.
            module.indexPrimaryType(comparatorFactory)
            KoinDefinition(module, comparatorFactory)

            // Equalizer is of kind Factory, so every lookup gets a new Equalizer. Settings changed
            // on one do not carry over to another obtained through this entry.
            val equalizerFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Equalizer::class,
                    null,
                    EqualizerDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(equalizerFactory)
            KoinDefinition(module, equalizerFactory)

            // ViewProvider is qualified with thumbAnimationView and is a factory. Each lookup gets
            // a new provider from ThumbAnimationViewDefinition, so no provider object is handed to
            // two callers through this entry.
            val thumbAnimationViewName = named("thumbAnimationView")
            val thumbAnimationViewFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ViewProvider::class,
                    thumbAnimationViewName,
                    ThumbAnimationViewDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // Only the thumbAnimationView qualifier reaches this entry. A ViewProvider requested
            // without that name does not match its key.
            module.indexPrimaryType(thumbAnimationViewFactory)
            KoinDefinition(module, thumbAnimationViewFactory)

            // DraftConfigDefinition runs on every lookup, so a change in anything it reads shows
            // up the next time DraftConfig is resolved. The singletons above keep their first
            // value instead.
            val draftConfigFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    DraftConfig::class,
                    null,
                    DraftConfigDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(draftConfigFactory)
            KoinDefinition(module, draftConfigFactory)

            // PlayerScaleType is found by the name editorVideoScaleType. As a factory, it is
            // recomputed on each lookup rather than fixed at first use.
            val editorVideoScaleTypeName = named("editorVideoScaleType")
            val editorVideoScaleTypeFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    PlayerScaleType::class,
                    editorVideoScaleTypeName,
                    EditorVideoScaleTypeDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(editorVideoScaleTypeFactory)
            KoinDefinition(module, editorVideoScaleTypeFactory)

            // RepeatedAudioMaker is a singleton, so every audio path that resolves it uses the
            // same object built by RepeatedAudioMakerDefinition.
            val repeatedAudioMakerFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    RepeatedAudioMaker::class,
                    null,
                    RepeatedAudioMakerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(repeatedAudioMakerFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(repeatedAudioMakerFactory)
            }
            KoinDefinition(module, repeatedAudioMakerFactory)

            // editorBackDialog and draftOptionsDialog below both register PopUpDialogProvider. The
            // qualifier chooses which definition builds the provider, and each of the two keeps
            // its own single instance.
            val editorBackDialogName = named("editorBackDialog")
            val editorBackDialogFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    PopUpDialogProvider::class,
                    editorBackDialogName,
                    EditorBackDialogDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(editorBackDialogFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(editorBackDialogFactory)
            }
            KoinDefinition(module, editorBackDialogFactory)

            // CoverProvider is a singleton, so one object built by CoverProviderDefinition is
            // shared by every component that resolves it.
            val coverProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CoverProvider::class,
                    null,
                    CoverProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(coverProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(coverProviderFactory)
            }
            KoinDefinition(module, coverProviderFactory)

            // EffectsRepository is unqualified and shared. Lookups from different screens receive
            // the same repository object.
            val effectsRepositoryFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EffectsRepository::class,
                    null,
                    EffectsRepositoryDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(effectsRepositoryFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(effectsRepositoryFactory)
            }
            KoinDefinition(module, effectsRepositoryFactory)

            // VoiceRecorder is one shared singleton, so every editor component that resolves it
            // works with the same recorder object.
            val voiceRecorderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VoiceRecorder::class,
                    null,
                    VoiceRecorderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(voiceRecorderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(voiceRecorderFactory)
            }
            KoinDefinition(module, voiceRecorderFactory)

            // Callers must pass draftOptionsDialog to reach this provider. Without that name, or
            // with editorBackDialog, they reach a different entry or none.
            val draftOptionsDialogName = named("draftOptionsDialog")
            val draftOptionsDialogFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    PopUpDialogProvider::class,
                    draftOptionsDialogName,
                    DraftOptionsDialogDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(draftOptionsDialogFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(draftOptionsDialogFactory)
            }
            KoinDefinition(module, draftOptionsDialogFactory)

            // DraftNameGeneratorDefinition runs on each lookup, so every caller gets a freshly
            // built DraftNameGenerator rather than a shared one.
            val draftNameGeneratorFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    DraftNameGenerator::class,
                    null,
                    DraftNameGeneratorDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(draftNameGeneratorFactory)
            KoinDefinition(module, draftNameGeneratorFactory)

            // GiphyApiService is created once. Repeated lookups return the same service object
            // instead of building another.
            val giphyApiServiceFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    GiphyApiService::class,
                    null,
                    GiphyApiServiceDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(giphyApiServiceFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(giphyApiServiceFactory)
            }
            KoinDefinition(module, giphyApiServiceFactory)

            // ExportParamsHolder is a singleton, so any state it keeps is shared by every
            // component in the container that resolves it.
            val exportParamsHolderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ExportParamsHolder::class,
                    null,
                    ExportParamsHolderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(exportParamsHolderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(exportParamsHolderFactory)
            }
            KoinDefinition(module, exportParamsHolderFactory)

            // StickerKeyProvider is unqualified and kept as one instance, built either at start or
            // on first lookup depending on _createdAtStart.
            val stickerKeyProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    StickerKeyProvider::class,
                    null,
                    StickerKeyProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(stickerKeyProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(stickerKeyProviderFactory)
            }
            KoinDefinition(module, stickerKeyProviderFactory)

            // GifPickerConfigurations is a singleton, so every lookup returns the one object built
            // by GifPickerConfigurationsDefinition.
            val gifPickerConfigurationsFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    GifPickerConfigurations::class,
                    null,
                    GifPickerConfigurationsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(gifPickerConfigurationsFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(gifPickerConfigurationsFactory)
            }
            KoinDefinition(module, gifPickerConfigurationsFactory)

            // EditorSessionProvider and VideoTrimmerSessionProvider are separate singletons with
            // separate keys. Each hands out its own single instance, and neither is reachable
            // through the other's class.
            val editorSessionProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorSessionProvider::class,
                    null,
                    EditorSessionProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(editorSessionProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(editorSessionProviderFactory)
            }
            KoinDefinition(module, editorSessionProviderFactory)

            // VideoTrimmerSessionProvider keeps one instance for the container's life. Every
            // trimmer component that resolves it shares that object.
            val videoTrimmerSessionProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoTrimmerSessionProvider::class,
                    null,
                    VideoTrimmerSessionProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(videoTrimmerSessionProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(videoTrimmerSessionProviderFactory)
            }
            KoinDefinition(module, videoTrimmerSessionProviderFactory)

            // ThumbCollectorsCache is one cache per container, shared by every component that
            // resolves it. The SingleInstanceFactory holds it for as long as the container keeps
            // this factory.
            val thumbCollectorsCacheFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ThumbCollectorsCache::class,
                    null,
                    ThumbCollectorsCacheDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(thumbCollectorsCacheFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(thumbCollectorsCacheFactory)
            }
            KoinDefinition(module, thumbCollectorsCacheFactory)

            // ThumbAspectProvider is unqualified and kept once. Later lookups reuse the instance
            // from the first call to ThumbAspectProviderDefinition.
            val thumbAspectProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ThumbAspectProvider::class,
                    null,
                    ThumbAspectProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(thumbAspectProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(thumbAspectProviderFactory)
            }
            KoinDefinition(module, thumbAspectProviderFactory)

            // TrimmerActionsProvider is a singleton, so the same provider object is returned to
            // every caller.
            val trimmerActionsProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TrimmerActionsProvider::class,
                    null,
                    TrimmerActionsProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(trimmerActionsProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(trimmerActionsProviderFactory)
            }
            KoinDefinition(module, trimmerActionsProviderFactory)

            // SharingActionHandler is built once and shared. Every caller that resolves it works
            // with the same handler.
            val sharingActionHandlerFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SharingActionHandler::class,
                    null,
                    SharingActionHandlerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(sharingActionHandlerFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(sharingActionHandlerFactory)
            }
            KoinDefinition(module, sharingActionHandlerFactory)

            // VideoTrimmerViewModel through AutoCutViewModel are eight view model entries, all of
            // kind Factory wrapped in FactoryInstanceFactory. None of them is passed to module.prepareForCreationAtStart, so none is created
            // ahead of use by this module.
            val videoTrimmerViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoTrimmerViewModel::class,
                    null,
                    VideoTrimmerViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // Each lookup of VideoTrimmerViewModel calls VideoTrimmerViewModelDefinition again, so
            // two screens resolving it get two separate view models.
            module.indexPrimaryType(videoTrimmerViewModelFactory)
            KoinDefinition(module, videoTrimmerViewModelFactory)

            val editorViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorViewModel::class,
                    null,
                    EditorViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // EditorViewModel gets a new instance per lookup. Whatever singletons its definition
            // resolves are still the one shared instance each.
            module.indexPrimaryType(editorViewModelFactory)
            KoinDefinition(module, editorViewModelFactory)

            val coverImageViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CoverImageViewModel::class,
                    null,
                    CoverImageViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // CoverImageViewModelDefinition runs on every lookup, so no CoverImageViewModel is
            // reused between callers through this entry.
            module.indexPrimaryType(coverImageViewModelFactory)
            KoinDefinition(module, coverImageViewModelFactory)

            val editorStickersViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EditorStickersViewModel::class,
                    null,
                    EditorStickersViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // EditorStickersViewModel is unqualified and rebuilt on each lookup.
            module.indexPrimaryType(editorStickersViewModelFactory)
            KoinDefinition(module, editorStickersViewModelFactory)

            val interactionOnVideoViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    InteractionOnVideoViewModel::class,
                    null,
                    InteractionOnVideoViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // Every lookup of InteractionOnVideoViewModel returns a fresh object built by
            // InteractionOnVideoViewModelDefinition.
            module.indexPrimaryType(interactionOnVideoViewModelFactory)
            KoinDefinition(module, interactionOnVideoViewModelFactory)

            val draftsViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    DraftsViewModel::class,
                    null,
                    DraftsViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // DraftsViewModel is rebuilt on each lookup, so its state starts anew for each caller.
            module.indexPrimaryType(draftsViewModelFactory)
            KoinDefinition(module, draftsViewModelFactory)

            val videoSharingViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoSharingViewModel::class,
                    null,
                    VideoSharingViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // VideoSharingViewModelDefinition runs on each lookup, so two lookups give two
            // distinct view models.
            module.indexPrimaryType(videoSharingViewModelFactory)
            KoinDefinition(module, videoSharingViewModelFactory)

            val autoCutViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    AutoCutViewModel::class,
                    null,
                    AutoCutViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // AutoCutViewModel is the last of the eight factory view models named in the comment
            // above. Each lookup builds a new one.
            module.indexPrimaryType(autoCutViewModelFactory)
            KoinDefinition(module, autoCutViewModelFactory)

            val captionsApiServiceFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CaptionsApiService::class,
                    null,
                    CaptionsApiServiceDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // CaptionsApiService is a singleton, so every caller shares the one service object
            // built by CaptionsApiServiceDefinition.
            module.indexPrimaryType(captionsApiServiceFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(captionsApiServiceFactory)
            }
            KoinDefinition(module, captionsApiServiceFactory)

            val captionsLoaderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CaptionsLoader::class,
                    null,
                    CaptionsLoaderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // CaptionsLoader is kept as one instance. When createdAtStart is true, it is created
            // at start along with the other queued singletons.
            module.indexPrimaryType(captionsLoaderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(captionsLoaderFactory)
            }
            KoinDefinition(module, captionsLoaderFactory)

            // FFmpegAudioProcessor is a singleton, so it is handed to module.prepareForCreationAtStart when module._createdAtStart is
            // true, unlike the Equalizer factory.
            val ffmpegAudioProcessorFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    FFmpegAudioProcessor::class,
                    null,
                    FFmpegAudioProcessorDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            module.indexPrimaryType(ffmpegAudioProcessorFactory)
            // When this check is false, FFmpegAudioProcessor is built on its first lookup instead,
            // and the same object is returned on every later lookup.
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(ffmpegAudioProcessorFactory)
            }
            KoinDefinition(module, ffmpegAudioProcessorFactory)

            val advancedAudioVolumeParamsProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    AdvancedAudioVolumeParamsProvider::class,
                    null,
                    AdvancedAudioVolumeParamsProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // AdvancedAudioVolumeParamsProvider is unqualified and shared, so every caller reads
            // the same provider object.
            module.indexPrimaryType(advancedAudioVolumeParamsProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(advancedAudioVolumeParamsProviderFactory)
            }
            KoinDefinition(module, advancedAudioVolumeParamsProviderFactory)

            val autoCutMusicHelperFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    AutoCutMusicHelper::class,
                    null,
                    AutoCutMusicHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // AutoCutMusicHelper is a singleton, so one helper object is shared by everything that
            // resolves it, including any view model whose definition asks for it.
            module.indexPrimaryType(autoCutMusicHelperFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(autoCutMusicHelperFactory)
            }
            KoinDefinition(module, autoCutMusicHelperFactory)

            val videoEditorV2ViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoEditorV2ViewModel::class,
                    null,
                    VideoEditorV2ViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // VideoEditorV2ViewModel sits outside the group of eight described above, but it is
            // likewise a factory, so each lookup builds a new one.
            module.indexPrimaryType(videoEditorV2ViewModelFactory)
            KoinDefinition(module, videoEditorV2ViewModelFactory)

            val captionsViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CaptionsViewModel::class,
                    null,
                    CaptionsViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // CaptionsViewModel is a factory, unlike the CaptionsApiService and CaptionsLoader
            // singletons above. Every view model instance is new, while any of them that resolve
            // those two share the same objects.
            module.indexPrimaryType(captionsViewModelFactory)
            KoinDefinition(module, captionsViewModelFactory)

            val videoPreviewV2ViewModelFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoPreviewV2ViewModel::class,
                    null,
                    VideoPreviewV2ViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // VideoPreviewV2ViewModelDefinition runs on each lookup, so every caller gets its own
            // preview view model.
            module.indexPrimaryType(videoPreviewV2ViewModelFactory)
            KoinDefinition(module, videoPreviewV2ViewModelFactory)

            // The editing helpers TextHelper, VideoTimeline, VoiceRecorderHelper,
            // VideoPlayerStateHelper, AdjustTrackHelper and TimelineManager are singletons. They
            // reach module.prepareForCreationAtStart when module._createdAtStart is true.
            val textHelperFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TextHelper::class,
                    null,
                    TextHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // TextHelper is a singleton while the view models are factories. Every view model
            // instance that resolves TextHelper therefore gets the same helper object.
            module.indexPrimaryType(textHelperFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(textHelperFactory)
            }
            KoinDefinition(module, textHelperFactory)

            val videoTimelineFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoTimeline::class,
                    null,
                    VideoTimelineDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // VideoTimeline is kept as one instance, so every component that resolves it shares
            // the same timeline object.
            module.indexPrimaryType(videoTimelineFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(videoTimelineFactory)
            }
            KoinDefinition(module, videoTimelineFactory)

            val voiceRecorderHelperFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VoiceRecorderHelper::class,
                    null,
                    VoiceRecorderHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // VoiceRecorderHelper is a shared singleton, separate from the VoiceRecorder entry
            // above, which has its own single instance.
            module.indexPrimaryType(voiceRecorderHelperFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(voiceRecorderHelperFactory)
            }
            KoinDefinition(module, voiceRecorderHelperFactory)

            val videoPlayerStateHelperFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    VideoPlayerStateHelper::class,
                    null,
                    VideoPlayerStateHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // VideoPlayerStateHelper is built once, so every caller that resolves it sees the same
            // helper object.
            module.indexPrimaryType(videoPlayerStateHelperFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(videoPlayerStateHelperFactory)
            }
            KoinDefinition(module, videoPlayerStateHelperFactory)

            val adjustTrackHelperFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    AdjustTrackHelper::class,
                    null,
                    AdjustTrackHelperDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // AdjustTrackHelper is unqualified and shared, so AdjustTrackHelperDefinition runs at
            // most once per container.
            module.indexPrimaryType(adjustTrackHelperFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(adjustTrackHelperFactory)
            }
            KoinDefinition(module, adjustTrackHelperFactory)

            // ExportHelper sits among singleton helpers but is of kind Factory and wrapped in FactoryInstanceFactory.
            // It skips the module.prepareForCreationAtStart step that its neighbours take.
            val exportHelperFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ExportHelper::class,
                    null,
                    ExportHelperDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            // Each lookup of ExportHelper calls ExportHelperDefinition again, so separate callers
            // never receive the same ExportHelper object through this entry.
            module.indexPrimaryType(exportHelperFactory)
            KoinDefinition(module, exportHelperFactory)

            val timelineManagerFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TimelineManager::class,
                    null,
                    TimelineManagerDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // TimelineManager is a singleton, so every caller shares one TimelineManager object
            // built by TimelineManagerDefinition.
            module.indexPrimaryType(timelineManagerFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(timelineManagerFactory)
            }
            KoinDefinition(module, timelineManagerFactory)

            // ThumbsHelper is a factory while ThumbCollectorsCache above is a singleton. Every
            // ThumbsHelper is new, but any that resolve ThumbCollectorsCache share the one cache.
            val thumbsHelperFactory = FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ThumbsHelper::class,
                    null,
                    ThumbsHelperDefinition,
                    Kind.Factory,
                    emptyList()
                )
            )
            module.indexPrimaryType(thumbsHelperFactory)
            KoinDefinition(module, thumbsHelperFactory)

            // TimelineViewProvider is reachable only by the name
            // videoEditingEffectTimelineViewProvider. A lookup of that class without this
            // qualifier does not match this entry's key.
            val videoEditingEffectTimelineViewProviderName = named("videoEditingEffectTimelineViewProvider")
            val videoEditingEffectTimelineViewProviderFactory = SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    TimelineViewProvider::class,
                    videoEditingEffectTimelineViewProviderName,
                    VideoEditingEffectTimelineViewProviderDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            )
            // Being declared last changes nothing for the other entries, because each entry's
            // index key depends only on its class, qualifier and scope, not on where it sits in
            // this block.
            module.indexPrimaryType(videoEditingEffectTimelineViewProviderFactory)
            if (module._createdAtStart) {
                module.prepareForCreationAtStart(videoEditingEffectTimelineViewProviderFactory)
            }
            KoinDefinition(module, videoEditingEffectTimelineViewProviderFactory)
        }
    }
}
