/*
 * Builds the Koin module for the video-creation flow, binding each SDK interface to an
 * implementation. Most bindings take a definition function declared outside this class; a few near
 * the end are written inline. Scope sets the lifetime: a single is created on first lookup and
 * then shared, a factory builds a new object on every lookup, and a viewModel is tied to the
 * ViewModelStoreOwner that asks for it. Several bindings share a type and differ only by a named
 * qualifier, so code that injects them must give the same name. Nothing is built while the module
 * is declared, except the bindings marked createdAtStart.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application
import android.net.ConnectivityManager
import com.fenriro.sdk.core.ext.ExternalLogListener
import com.fenriro.sdk.core.ext.SimpleLogListener
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.SDKCompatibilityDetectorImpl
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import android.graphics.Bitmap
import com.fenriro.sdk.core.GLMediaResolutionProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.ve.data.InternetConnectionManager
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import androidx.fragment.app.FragmentActivity
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraFacingManager
import com.fenriro.sdk.cameraui.data.CameraPreference
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.CheckableGalleryThumbsHolder
import com.fenriro.sdk.cameraui.data.PipLayoutProvider
import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.BitmapLoader
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.TextOnMaskHandler
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.flow.ExportResultHandler
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.R
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import com.fenriro.sdk.ve.util.InternetAvailabilityInterceptor
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.MusicEditorLauncher
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.`object`.ObjectEditorConfig
import com.fenriro.sdk.veui.data.blur.BlurEditorActionProvider
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.data.music.EqualizerEffectsHandler
import com.fenriro.sdk.veui.data.music.MusicEditorActionProvider
import com.fenriro.sdk.veui.data.music.MusicEditorConfig
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.`object`.data.ObjectEditorActionProvider
import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorViewModel
import com.fenriro.sdk.veui.ui.music.EditMusicPlayer
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import okhttp3.Interceptor
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Each instance builds its own Module object when it is constructed; the host passes .module to
 * Koin when it starts, alongside the other modules this one resolves from.
 */
class VeFlowKoinModule {

    /**
     * The module DSL only records definitions, so order inside this block does not matter for
     * lookups. A definition may get a type declared further down, as the dispatcher does with the
     * receiver, because Koin resolves dependencies only when an instance is requested.
     */
    val module: Module = module {
        // Each definition object here is a Koin Definition, a function of the Scope and
        // ParametersHolder that returns the instance; for a single it runs once, on the first get.
        single<NetworkExceptionProvider>(definition = NetworkExceptionProviderDefinition)

        single<MediaContentObserver>(definition = MediaContentObserverDefinition)

        single<ExportBundleProvider>(definition = ExtendedExportBundleProviderDefinition)

        single<ExportSessionHelper>(definition = ExportSessionHelperDefinition)

        single<SdkManagerProvider>(definition = SdkManagerProviderDefinition)

        single<ExportResultHandler>(definition = ExportResultHandlerDefinition)

        single<ExternalDraftInterceptor>(definition = externalDraftInterceptorDefinition)

        single<PictureInPictureProvider>(definition = PictureInPictureProviderDefinition)

        single<EditorUtilityManager>(definition = EditorUtilityManagerDefinition)

        // As singles, the camera and the mask comparator see the same instance for a given name.
        single<OrderProvider>(named("colorFilterOrderProvider"), definition = EmptyOrderProviderDefinition)

        single<OrderProvider>(named("maskOrderProvider"), definition = SecondEmptyOrderProviderDefinition)

        single<OrderProvider>(named("fxEffectsOrderProvider"), definition = DefaultFxOrderProviderDefinition)

        single<OrderProvider>(named("transitionEffectsOrderProvider"), definition = ThirdEmptyOrderProviderDefinition)

        // This is the only EnabledEffectsProvider binding here, yet it still carries a qualifier,
        // so it must be injected with named("fxEffectsProvider").
        single<EnabledEffectsProvider>(named("fxEffectsProvider"), definition = EnabledEffectsProviderDefinition)

        // A factory, so each injection gets a new ActionHandler.
        factory<ActionHandler>(definition = ActionHandlerDefinition)

        // A viewModel binding gives each ViewModelStoreOwner its own instance, which lives as long
        // as that owner's store and outlasts configuration changes of an Activity or Fragment.
        viewModel<VideoCreationViewModel>(definition = VideoCreationViewModelDefinition)

        viewModel<CameraViewModel>(definition = CameraViewModelDefinition)

        // As a single, one MediaNavigationProcessor is shared by every class that injects it, so
        // any state it holds is common to them all.
        single<MediaNavigationProcessor>(definition = MediaNavigationProcessorDefinition)

        // As a factory, each injection of CameraMuteMicConfig gets a new object, so changes made
        // through one are not seen by another.
        factory<CameraMuteMicConfig>(definition = CameraMuteMicConfigDefinition)

        factory<CheckableGalleryThumbsHolder>(definition = CheckableGalleryThumbsHolderDefinition)

        // The DurationFormatter bindings mix scopes. The "musicTrimmerDurationFormatter" and
        // "timelineDurationFormatter" entries are singles shared by all injectors; the other four
        // names build a new formatter on every lookup.
        factory<DurationFormatter>(named("handsFreeTimelineDurationFormatter"), definition = HandsFreeTimelineDurationFormatterDefinition)

        factory<DurationFormatter>(named("handsFreeTimerDurationFormatter"), definition = HandsFreeTimerDurationFormatterDefinition)

        factory<DurationFormatter>(named("videoTimeIntervalFormatter"), definition = VideoTimeIntervalFormatterDefinition)

        factory<DurationFormatter>(named("cameraTimelineDurationFormatter"), definition = DurationFormatterDefinition)

        single<DurationFormatter>(named("musicTrimmerDurationFormatter"), definition = MusicTrimmerDurationFormatterDefinition)

        factory<DurationFormatter>(named("audioDurationFormatter"), definition = AudioDurationFormatterDefinition)

        single<DurationFormatter>(named("timelineDurationFormatter"), definition = TimelineDurationFormatterDefinition)

        single<PipLayoutProvider>(definition = PipLayoutProviderDefinition)

        // The music, object and blur editor ViewModels each come with a factory-scoped action
        // provider bound below, so every lookup of a provider gets a new object.
        viewModel<MusicEditorViewModel>(definition = MusicEditorViewModelDefinition)

        viewModel<ObjectEffectEditorViewModel>(definition = ObjectEffectEditorViewModelDefinition)

        viewModel<BlurEffectEditorViewModel>(definition = BlurEffectEditorViewModelDefinition)

        factory<ObjectEditorActionProvider>(definition = ObjectEditorActionProviderDefinition)

        factory<MusicEditorActionProvider>(definition = MusicEditorActionProviderDefinition)

        factory<BlurEditorActionProvider>(definition = BlurEditorActionProviderDefinition)

        // EditMusicPlayer and MusicDataExtractor are factories: each caller owns the instance it
        // gets, and none is shared through Koin.
        factory<EditMusicPlayer>(definition = EditMusicPlayerDefinition)

        factory<MusicDataExtractor>(definition = MusicDataExtractorDefinition)

        // This is a separate TimelineViewProvider instance from the
        // "objectEffectTimelineViewProvider" one.
        single<TimelineViewProvider>(named("musicEffectTimelineViewProvider"), definition = MusicTimelineViewProviderDefinition)

        single<TimelineViewProvider>(named("objectEffectTimelineViewProvider"), definition = ObjectEffectTimelineViewProviderDefinition)

        single<TextOnMaskHandler>(definition = TextOnMaskHandlerDefinition)

        // The timer's animation and state providers are factories, while CameraTimerActionProvider
        // and CameraTimerUpdateProvider are singles. Every injector therefore shares one action
        // and one update provider but gets its own state and animation objects.
        factory<CameraRecordingAnimationProvider>(definition = RecordButtonAnimationProviderDefinition)

        factory<CameraTimerAnimationProvider>(definition = CameraTimerAnimationProviderDefinition)

        single<CameraTimerActionProvider>(definition = CameraTimerActionProviderDefinition)

        factory<CameraTimerStateProvider>(definition = CameraTimerStateProviderDefinition)

        // Koin keys bindings by class with type arguments erased, so the AnimationProvider<*> type
        // alone does not tell bindings apart; a lookup needs the
        // "voiceRecordTimerAnimationProvider" qualifier.
        factory<AnimationProvider<*>>(named("voiceRecordTimerAnimationProvider"), definition = VoiceRecordTimerAnimationProviderDefinition)

        factory<CameraExposureAnimationProvider>(definition = CameraExposureAnimationProviderDefinition)

        // ImageToVideoMaker, MusicEditorLauncher, CameraSessionHelper and AudioTrackHolder are
        // singles, so one instance of each serves the whole Koin application.
        single<ImageToVideoMaker>(definition = ImageToVideoMakerDefinition)

        single<MusicEditorLauncher>(definition = MusicEditorLauncherDefinition)

        single<CameraSessionHelper>(definition = CameraSessionHelperDefinition)

        single<AudioTrackHolder>(definition = AudioTrackHolderDefinition)

        // The editor and camera config objects are singles: each is built once, on first lookup,
        // and every consumer reads that same object.
        single<MusicEditorConfig>(definition = MusicEditorConfigDefinition)

        single<ObjectEditorConfig>(definition = ObjectEditorConfigDefinition)

        single<CameraConfig>(definition = CameraConfigDefinition)

        // For the same erasure reason, a plain Comparator<String> lookup cannot reach this
        // binding; it resolves only by the "maskDirEffectsComparator" name, and each lookup makes
        // a new comparator.
        factory<Comparator<String>>(named("maskDirEffectsComparator"), definition = MaskDirEffectsComparatorDefinition)

        single<CameraTimerUpdateProvider>(definition = CameraTimerUpdateProviderDefinition)

        // SlideshowVideoDurationProvider is a single; it is created on first lookup.
        single<SlideshowVideoDurationProvider>(definition = SlideshowVideoDurationProviderDefinition)

        // createdAtStart builds DraftManager as soon as Koin starts, so its dependencies must
        // already be resolvable then, and any failure surfaces at startup instead of at first use.
        single<DraftManager>(createdAtStart = true, definition = DraftManagerDefinition)

        // StorageProviderFactory is built lazily, but the eager DraftManager above may still
        // trigger it at startup if DraftManagerDefinition requests it.
        single<StorageProviderFactory>(definition = StorageProviderFactoryDefinition)

        // DraftManagerImpl turns the drafts' files into Uris with it.
        single { UriHelper() }

        single<BitmapLoader>(definition = BitmapLoaderDefinition)
        // The camera and editor AR effect handlers are factories, while
        // EffectPlayerActionDataManager between them is a single, so separate handler objects can
        // reach that one manager.
        factory<CameraAREffectHandler>(definition = CameraAREffectHandlerDefinition)
        single<EffectPlayerActionDataManager>(definition = EffectPlayerActionDataManagerDefinition)
        factory<EditorAREffectHandler>(definition = EditorAREffectHandlerDefinition)
        single<ObjectEffectEditorFeatureProvider>(definition = ObjectEffectEditorFeatureProviderDefinition)
        factory<EqualizerEffectsHandler>(definition = EqualizerEffectsHandlerDefinition)
        // CameraPreference and CameraFacingManager are singles; the camera screens that inject
        // them share one instance of each.
        single<CameraPreference>(definition = CameraPreferenceDefinition)
        single<CameraFacingManager>(definition = CameraFacingManagerDefinition)
        // A nested type is bound under its full name, so injectors ask for
        // InternalSdkAnalytics.InternalAnalyticsEventConverter.
        single<InternalSdkAnalytics.InternalAnalyticsEventConverter>(definition = InternalAnalyticsEventConverterDefinition)
        // Eager like DraftManager: the analytics reporters are set up at Koin start even though
        // nothing in this module injects the "analyticsInitializer" job.
        single<Job>(named("analyticsInitializer"), createdAtStart = true, definition = analyticsReportersSetupDefinition)

        // The camera session provider, SessionManager and DraftsHelper are singles and live for as
        // long as the Koin application does.
        single<CameraSessionProvider>(definition = cameraSessionProviderDefinition)
        single<SessionManager>(definition = sessionManagerDefinition)
        single<DraftsHelper>(definition = draftsHelperDefinition)
        // This factory reads R.bool.singleVideoMode again on each lookup and yields a Boolean, so
        // injectors use get<Boolean>(named("videoEditorSingleVideoMode")). The cast requires Koin
        // to have been started with the Application as androidContext. Through resource merging, a
        // host can override the flag by defining the same bool resource.
        factory(named("videoEditorSingleVideoMode")) { (androidContext() as Application).resources.getBoolean(R.bool.singleVideoMode) }
        single<ResetDialogProvider>(definition = resetDialogProviderDefinition)
        single<CameraRecordingModesProvider>(definition = cameraRecordingModesProviderDefinition)
        // Draft and FragmentActivity are the type arguments of this ContentFeatureProvider, but
        // erasure leaves the "draftsContentProvider" qualifier as the only way to reach it.
        factory<ContentFeatureProvider<Draft, FragmentActivity>>(named("draftsContentProvider"), definition = draftsContentProviderDefinition)
        // SessionExportManagerType and SessionExportManager (below) are factories, so each export
        // flow that injects them gets a new object.
        factory<SessionExportManagerType>(definition = sessionExportManagerTypeDefinition)

        // The caption pipeline types, text styles and text render manager are singles, so caption
        // processing and rendering share one instance of each across the app.
        single<CaptionsProcessor>(definition = captionsProcessorDefinition)
        single<CaptionsProcess>(definition = captionsProcessDefinition)
        single<CaptionsUtils>(definition = captionsUtilsDefinition)
        single<TextStyles>(definition = textStylesDefinition)
        single<TextRenderManager>(definition = TextRenderManagerDefinition)
        single<CaptionResultsParser>(definition = CaptionResultsParserDefinition)
        factory<SessionExportManager>(definition = SessionExportManagerFactory)
        // As a single, MediaDataGalleryValidationWrapper is built once and shared by every gallery
        // screen that injects it.
        single<MediaDataGalleryValidationWrapper>(definition = MediaDataGalleryValidationWrapperDefinition)
        // The dispatcher needs the receiver bound below.
        single<ExternalSdkAnalyticsDispatcher>(definition = ExternalSdkAnalyticsDispatcherDefinition)
        // Because both bindings are singles, the dispatcher keeps the one receiver it got when it
        // was created; a receiver bound later in another module does not reach an already-built
        // dispatcher.
        single<ExternalSdkAnalyticsReceiver>(definition = EmptyExternalSdkAnalyticsReceiverDefinition)
        // SharingActionHandler is a single, so all sharing screens use one handler.
        single<SharingActionHandler>(definition = SharingActionHandlerDefinition)
        // A shared, read-only set resolved by the "prioritizedMasks" qualifier. setOf keeps
        // insertion order when iterated. These are copied before the camera starts: Background too, as the
        // camera shows its green-screen button only when that effect's folder holds its files.
        single(named("prioritizedMasks")) { setOf("Hipster_v2", "AI_Glitch", "Background") }
        // Consumers look up the IO dispatcher by this name, so a replacement binding under the
        // same name changes the dispatcher for all of them at once.
        single<CoroutineDispatcher>(named("ioDispatcher")) { CoroutineDispatcherProvider.IO }
        // The address a new network is probed at for internet access (a host or test may point it elsewhere).
        single(named("internetProbeUrl")) { InternetConnectionManager.PROBE_URL }
        // One interceptor is created with the system ConnectivityManager; the AutoCut API below
        // fetches it by its qualifier.
        single<Interceptor>(named("internetAvailabilityInterceptor")) {
            InternetAvailabilityInterceptor(androidContext().getSystemService(ConnectivityManager::class.java))
        }
        // AutoCut counts as configured once its config is bound (see FeatureModule).
        factory(named("autoCutConfigured")) { getOrNull<AutoCutConfig>() != null }
        // What no other module binds: the editor's media size by device class, the network state,
        // and the export watermark (none unless the host sets one, see FeatureModule).
        single<MediaResolutionProvider> { GLMediaResolutionProvider(get()) }
        // get(named("internetProbeUrl")) resolves the binding above. Its inferred type comes from
        // InternetConnectionManager's parameter, so it must match the type of PROBE_URL.
        single<ConnectionManager> { InternetConnectionManager(androidContext(), get(named("internetProbeUrl"))) }
        // Resolved by type from whatever binding matches when the detector is first requested;
        // after that the detector is reused as a single.
        single<SDKCompatibilityDetector> { SDKCompatibilityDetectorImpl(get()) }
        // The SDK's log goes to the host through this listener; the default (SimpleLogListener) discards it.
        single<ExternalLogListener> { SimpleLogListener() }
        // AutoCut's servers come from the host's config (FeatureModule); without one AutoCut stays
        // off (see "autoCutConfigured").
        single {
            // As a single, this whole chain is built once, on first lookup: parser, data source,
            // API service and config. getOrNull() for AutoCutConfig is therefore checked only
            // then, so a config bound after the repository exists does not reach it. If none is
            // bound, the inline default config is used.
            AutoCutThemesRepository(
                get(),
                AutoCutThemesJsonParser(),
                AutoCutDataSource(
                    androidContext(),
                    AutoCutApiService(get(named("internetAvailabilityInterceptor"))).autoCutApi,
                    getOrNull() ?: AutoCutConfig("", ""),
                    get()
                )
            )
        }
        // A factory, so every get returns a new anonymous provider. Its getWatermarkBitmap returns
        // null on each call, so export code reading it must handle a missing bitmap.
        factory<WatermarkProvider> {
            object : WatermarkProvider {
                override fun getWatermarkBitmap(): Bitmap? = null
            }
        }
    }
}
