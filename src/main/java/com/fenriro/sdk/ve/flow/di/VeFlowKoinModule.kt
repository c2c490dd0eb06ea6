package com.fenriro.sdk.ve.flow.di

import android.app.Application
import android.os.Handler
import android.os.Looper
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
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.BitmapLoader
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.TextOnMaskHandler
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
import com.fenriro.sdk.ve.flow.ExportResultHandler
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.MusicEditorLauncher
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.blur.BlurEditorActionProvider
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.data.music.EqualizerEffectsHandler
import com.fenriro.sdk.veui.data.music.MusicEditorActionProvider
import com.fenriro.sdk.veui.data.music.MusicEditorConfig
import com.fenriro.sdk.veui.data.`object`.ObjectEditorConfig
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorViewModel
import com.fenriro.sdk.veui.ui.music.EditMusicPlayer
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.`object`.data.ObjectEditorActionProvider
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler

import unnamed.AnalyticsInitializer
import unnamed.SdkManagerProvider
import unnamed.androidContext
import unnamed.module
import unnamed.named
import unnamed.viewModel

internal object VeFlowKoinModule {

    /**
     * Koin resolves every definition lazily, on first get(), so the order of entries here does not
     * matter, except for those marked createdAtStart. A single is one shared instance per
     * container, a factory builds a new object on every get(), and a viewModel is kept per
     * ViewModelStoreOwner.
     */
    val module = module {
        single {
            NetworkExceptionProvider()
        }

        single {
            // The cast requires the bound Context to be the Application, or resolution throws
            // ClassCastException. The handler is bound to the main looper, so anything posted
            // through it runs on the UI thread.
            MediaContentObserver(
                context = get() as Application,
                mainHandler = Handler(Looper.getMainLooper())
            )
        }

        single {
            ExportBundleProvider(
                context = get()
            )
        }

        single {
            ExportSessionHelper(
                context = get()
            )
        }

        // Binds the CreatorSdkProvider object under the SdkManagerProvider interface, so
        // ExternalSdkAnalyticsReceiver can resolve it by that type.
        single<SdkManagerProvider> {
            CreatorSdkProvider
        }

        single {
            ExportResultHandler(
                histogramHelper = get(),
                resultStorage = get(),
                actionMetadataHelper = get(),
                musicInfoHelper = get(),
                safeSdkInitHelper = get(),
                resultHelper = get()
            )
        }

        single {
            ExternalDraftInterceptor(
                context = get(),
                draftsHelper = get(),
                draftManager = get(),
                videoEditImportProvider = get()
            )
        }

        // A single, so VideoCreationViewModel and any other consumer share one
        // PictureInPictureProvider.
        single {
            PictureInPictureProvider()
        }

        single {
            EditorUtilityManager(
                context = get()
            )
        }

        // Each anonymous object relies only on the OrderProvider defaults. As singles, the camera
        // and the mask comparator see the same instance for a given name.
        single<OrderProvider>(named("colorFilterOrderProvider")) {
            object : OrderProvider {}
        }

        single<OrderProvider>(named("maskOrderProvider")) {
            object : OrderProvider {}
        }

        single<OrderProvider>(named("fxEffectsOrderProvider")) {
            object : OrderProvider {}
        }

        single<OrderProvider>(named("transitionEffectsOrderProvider")) {
            object : OrderProvider {}
        }

        single<EnabledEffectsProvider>(named("fxEffectsProvider")) {
            object : EnabledEffectsProvider {}
        }

        // A factory, so each injection gets a new ActionHandler, always with useCrop = false.
        factory {
            ActionHandler(
                actionMetadataHelper = get(),
                resultHelper = get(),
                safeSdkInitHelper = get(),
                useCrop = false
            )
        }
        viewModel {
            VideoCreationViewModel(
                sessionHelper = get(),
                exportSessionHelper = get(),
                exportBundleProvider = get(),
                masksManager = get(),
                durationFormatter = get(named("audioDurationFormatter")),
                timelineDurationFormatter = get(named("timelineDurationFormatter")),
                mediaContentObserver = get(),
                sessionExportManager = get(),
                stringUtil = get(),
                pictureInPictureProvider = get(),
                crashesNotifier = get(),
                selectedEffectLocalSearchEnabled = false
            )
        }

        // This timelineDurationFormatter receives the "cameraTimelineDurationFormatter" factory,
        // not the "timelineDurationFormatter" single that VideoCreationViewModel gets.
        viewModel {
            CameraViewModel(
                cameraHelper = get(),
                cameraMuteMicConfig = get(),
                veConfig = get(),
                externalSdkAnalyticsDispatcher = get(),
                galleryThumbsHolder = get(),
                handsFreeTimelineDurationFormatter = get(named("handsFreeTimelineDurationFormatter")),
                handsFreeTimerDurationFormatter = get(named("handsFreeTimerDurationFormatter")),
                videoTimeIntervalFormatter = get(named("videoTimeIntervalFormatter")),
                sessionHelper = get(),
                timelineDurationFormatter = get(named("cameraTimelineDurationFormatter")),
                pipLayoutProvider = get(),
                cameraPreference = get(),
                resetDialogProvider = get(),
                musicEditorLauncher = get(),
                slideshowVideoDurationProvider = get(),
                cameraRecordingModesProvider = get(),
                cameraConfig = get(),
                maskOrder = get(named("maskOrderProvider")),
                fxEffectsOrder = get(named("fxEffectsOrderProvider")),
                transitionEffectsOrder = get(named("transitionEffectsOrderProvider")),
                horizontalCropAspectRatio = 0.0,
                enabledEffects = get(named("fxEffectsProvider")),
                effectLocalSearchEnabled = false
                )
        }
        single {
            MediaNavigationProcessor(
                audioTrackHolder = get(),
                musicDataExtractor = get()
            )
        }

        // Both are factories, so each CameraViewModel gets fresh instances rather than sharing
        // mute config or gallery thumbnails.
        factory { CameraMuteMicConfig(context = get()) }

        factory { CheckableGalleryThumbsHolder(context = get()) }

        factory(named("handsFreeTimelineDurationFormatter")) {
            //need to show selection time with milliseconds part
            DurationFormatter(elapsedMs = true)
        }

        factory(named("handsFreeTimerDurationFormatter")) {
            //only for seconds-delay showing, milliseconds part is not needed
            DurationFormatter(elapsedSeconds = true)
        }

        factory(named("videoTimeIntervalFormatter")) {
            //need to show selection time with milliseconds part
            DurationFormatter(elapsedMs = true)
        }

        factory(named("cameraTimelineDurationFormatter")) {
            //need to show selection time with milliseconds part
            DurationFormatter(elapsedMs = true)
        }

        // A single, so all users share one formatter that keeps the leading zero and shows
        // milliseconds.
        single(named("musicTrimmerDurationFormatter")) {
            DurationFormatter(
                elapsedMs = true,
                noLeadZero = false
            )
        }

        // A factory; each consumer gets its own formatter without the milliseconds part.
        factory(named("audioDurationFormatter")) {
            DurationFormatter(
                elapsedMs = false
            )
        }

        // One shared formatter with DurationFormatter defaults, used as VideoCreationViewModel's
        // timelineDurationFormatter.
        single(named("timelineDurationFormatter")) {
            DurationFormatter()
        }

        single {
            PipLayoutProvider(
                videoEditImportProvider = get(),
                effectProvider = get(),
                overlayBorderEffect = null
            )
        }

        viewModel {
            MusicEditorViewModel(
                stringUtil = get(),
                musicPlayer = get(),
                musicEditorLauncher = get(),
                editorActionProvider = get(),
                editorFeatureProvider = get(),
                lyricsProcessor = get(),
                lyricsUtils = get(),
                veCallback = get()
            )
        }

        // ObjectEffectEditorViewModel and BlurEffectEditorViewModel share the one
        // "objectEffectTimelineViewProvider" single. Any state it holds is seen by both.
        viewModel {
            ObjectEffectEditorViewModel(
                timelineViewProvider = get(named("objectEffectTimelineViewProvider")),
                effectPlayerDataManager = get(),
                previewSizeProvider = get(),
                veCallback = get(),
                editorFeatureProvider = get()
            )
        }

        viewModel {
            BlurEffectEditorViewModel(
                timelineViewProvider = get(named("objectEffectTimelineViewProvider")),
                blurEditorActionProvider = get(),
                effectPlayerDataManager = get(),
                previewSizeProvider = get(),
                veCallback = get()
            )
        }

        factory {
            ObjectEditorActionProvider(
                objectEffectEditor = object : ObjectEffectEditor {
                    override suspend fun showEffectEditor(effectItem: EffectItem): List<ObjectEffectInfo> {
                        return emptyList()
                    }
                }
            )
        }

        factory {
            MusicEditorActionProvider(
                musicEditor = object : MusicEditor {
                    override suspend fun editTracks(tracks: List<AudioInfo>): List<AudioInfo> {
                        return emptyList()
                    }
                },
                audioInfoProvider = object : AudioInfoProvider {
                    override suspend fun getAudioInfos(): List<AudioInfo> {
                        return emptyList()
                    }
                }
            )
        }

        factory {
            BlurEditorActionProvider(
                blurEditor = object : BlurEditor {
                    override suspend fun editBlur(): List<BlurInfo> {
                        return emptyList()
                    }
                }
            )
        }

        factory {
            EditMusicPlayer(
                context = get()
            )
        }

        factory {
            MusicDataExtractor(
                context = get()
            )
        }

        // This is a separate TimelineViewProvider instance from the
        // "objectEffectTimelineViewProvider" one, even though both are built the same way.
        single(named("musicEffectTimelineViewProvider")) {
            TimelineViewProvider()
        }

        single(named("objectEffectTimelineViewProvider")) {
            TimelineViewProvider()
        }

        single {
            TextOnMaskHandler(
                context = get()
            )
        }

        factory {
            CameraRecordingAnimationProvider(
                userRecordDurationMaxLimit = get(),
                isTablet = get()
            )
        }

        factory {
            CameraTimerAnimationProvider(
                isTablet = get()
            )
        }

        single {
            CameraTimerActionProvider(
                visibleSettingsBtnsProvider = get(),
                animationProvider = get(),
                musicSessionHelper = get(),
                recordingMusicTimer = get()
            )
        }

        factory {
            CameraTimerStateProvider()
        }

        factory(named("voiceRecordTimerAnimationProvider")) {
            AnimationProvider()
        }

        factory {
            CameraExposureAnimationProvider()
        }

        single {
            ImageToVideoMaker(
                context = get()
            )
        }

        single {
            MusicEditorLauncher(
                veCallback = get()
            )
        }

        single {
            CameraSessionHelper()
        }

        // One AudioTrackHolder is shared by MediaNavigationProcessor and the analytics event
        // converter.
        single {
            AudioTrackHolder(
                context = get()
            )
        }

        single {
            MusicEditorConfig(
                context = get()
            )
        }

        single {
            ObjectEditorConfig(
                context = get()
            )
        }

        single {
            CameraConfig(
                veoAssetsStorageHelper = get(),
                sdkResourceUriHelper = get()
            )
        }

        // Sorts mask effects by ascending orderOf(hashOf(effectPath)) from the shared
        // "maskOrderProvider" single. Equal orders return 0, so ties keep whatever order the sort
        // used applies to them.
        factory<Comparator<MaskDirEffectPath>>(named("maskDirEffectsComparator")) {
            Comparator { first, second ->
                val orderProvider = get<OrderProvider>(named("maskOrderProvider"))

                val firstHash = orderProvider.hashOf(first.maskEffect.effectPath)
                val secondHash = orderProvider.hashOf(second.maskEffect.effectPath)

                val firstOrder = orderProvider.orderOf(firstHash)
                val secondOrder = orderProvider.orderOf(secondHash)

                firstOrder.compareTo(secondOrder)
            }
        }

        single {
            CameraTimerUpdateProvider(
                timerAnimationProvider = get(),
                eventDispatcher = get(),
                countdownAudioProvider = get()
            )
        }

        single {
            SlideshowVideoDurationProvider(
                veImportConfig = get(),
                veslyBitmapDecoder = get()
            )
        }

        // createdAtStart builds DraftManager as soon as Koin starts, so its context and
        // resultStorage must already be resolvable then, and any failure surfaces at startup
        // instead of at first use.
        single(createdAtStart = true) {
            DraftManager(
                context = get(),
                resultStorage = get()
            )
        }

        single {
            StorageProviderFactory(
                context = get()
            )
        }

        single {
            BitmapLoader(
                context = get()
            )
        }
        factory { CameraAREffectHandler() }
        single {
            // Single, so every consumer shares one manager built with null cameraManager and
            // cameraAREffectHandler, and an updater that uses only the interface defaults.
            EffectPlayerActionDataManager(
                effectPlayerTimeSynchronizedUpdater = object : TimeSynchronizedDataPlayer {
                    override val timeSynchronizedUpdater = object : TimeSynchronizedUpdater {}
                },
                cameraManager = null,
                cameraAREffectHandler = null
            )
        }
        // Factory, so each EditorAREffectHandler gets its own updater object, distinct from the
        // one held by the shared EffectPlayerActionDataManager.
        factory {
            EditorAREffectHandler(
                effectPlayerTimeSynchronizedUpdater = object : TimeSynchronizedDataPlayer {
                    override val timeSynchronizedUpdater = object : TimeSynchronizedUpdater {}
                }
            )
        }
        single {
            ObjectEffectEditorFeatureProvider()
        }
        factory {
            EqualizerEffectsHandler()
        }
        single {
            CameraPreference(context = get())
        }
        single {
            CameraFacingManager(cameraPreference = get())
        }
        single {
            InternalSdkAnalytics.InternalAnalyticsEventConverter(
                audioTrackHolder = get()
            )
        }
        // Eager like DraftManager. AnalyticsInitializer is constructed at Koin start even though
        // nothing in this module injects it by the "analyticsInitializer" name.
        single(named("analyticsInitializer"), createdAtStart = true) {
            AnalyticsInitializer(context = get())
        }

        single {
            CameraSessionProvider(veOutputDirProvider = get())
        }
        single {
            SessionManager(context = get())
        }
        single { DraftsHelper() }
        // The resource is read again on every get<Boolean>(named("videoEditorSingleVideoMode")),
        // because this is a factory. It reads through androidContext() cast to Application.
        factory(named("videoEditorSingleVideoMode")) { (androidContext() as Application).resources.getBoolean(R.bool.singleVideoMode) }
        single { ResetDialogProvider() }
        single { CameraRecordingModesProvider() }
        factory(named("draftsContentProvider")) {
            ContentFeatureProvider(
                context = get()
            )
        }
        // Both are factories, so each injection gets an independent export manager object.
        factory { SessionExportManagerType() }

        single {
            CaptionsProcessor(context = get())
        }
        // Depends on the CaptionsProcessor and CaptionResultsParser singles below. Since
        // resolution is lazy, their later position here is fine.
        single {
            CaptionsProcess(context = get(), captionsProcessor = get(), captionResultParser = get())
        }
        single {
            CaptionsUtils(context = get())
        }
        single {
            TextStyles(context = get())
        }
        single {
            TextRenderManager(context = get(), textStyles = get())
        }
        single {
            CaptionResultsParser()
        }
        factory { SessionExportManager() }
        single {
            MediaDataGalleryValidationWrapper(context = get())
        }
        // The dispatcher needs the receiver, which in turn needs the SdkManagerProvider bound
        // above to CreatorSdkProvider.
        single {
            ExternalSdkAnalyticsDispatcher(
                context = get(),
                externalSdkAnalyticsReceiver = get()
            )
        }
        single {
            ExternalSdkAnalyticsReceiver(sdkManagerProvider = get())
        }
        single { SharingActionHandler() }
        // A shared, read-only set resolved by the "prioritizedMasks" qualifier. setOf keeps
        // insertion order when iterated.
        single(named("prioritizedMasks")) { setOf("Hipster_v2", "AI_Glitch") }
    }
}
