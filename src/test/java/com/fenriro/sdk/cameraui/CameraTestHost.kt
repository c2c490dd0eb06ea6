package com.fenriro.sdk.cameraui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.android.sdk.camera.SdkManagerProviderImpl
import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraFacingManager
import com.fenriro.sdk.cameraui.data.CameraPreference
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.CheckableGalleryThumbsHolder
import com.fenriro.sdk.cameraui.data.EditorPipLayoutSettings
import com.fenriro.sdk.cameraui.data.InternalCameraSessionHelper
import com.fenriro.sdk.cameraui.data.PipLayoutProvider
import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig
import com.fenriro.sdk.cameraui.domain.HandsFreeTimerActionProvider
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.cameraui.ui.RecordMode
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogProvider
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.GLMediaResolutionProvider
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.CameraAudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.LastSessionProvider
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidatorImpl
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DefaultAspectRatioProvider
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import com.fenriro.sdk.ve.flow.FenriroEffectPlayerActionDataManager
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf

/** The host app around the camera screen: it receives the screen's results. */
class CameraHostActivity : AppCompatActivity(), CameraFragment.OnActionCallback, OnGalleryResultHandler {
    var openedVideos: List<VideoDetails>? = null
    var galleryResult: Pair<OpenGalleryMode, List<Uri>>? = null

    override fun cameraKeepScreenOn(keep: Boolean) {}
    override fun onCameraOpening(opening: Boolean) {}
    override fun onCameraOverlayReady() {}
    override fun onCameraOpenTrimmer(videos: List<VideoDetails>, trackData: TrackData?) { openedVideos = videos }
    override fun onCameraOpenEditor(videos: List<VideoDetails>, trackData: TrackData?) { openedVideos = videos }
    override fun onCameraOpenTextOnMask() {}
    override fun onCameraAddNewSources(videos: List<VideoDetails>) {}
    override fun onGalleryPermissionsRequest() {}
    override fun onCameraPermissionsRequest() {}
    override fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>) { galleryResult = mode to uris }
}

/** A feature provider of the host that answers at once with the given content. */
class ImmediateContentProvider<T>(var content: T?) : ContentFeatureProvider<T, Fragment> {
    var lastExtras: Bundle? = null
    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<T> {
        lastExtras = extras
        return ContentFeatureProvider.Result.Content(content)
    }
    override fun handleResult(hostComponent: WeakReference<Fragment>, intent: Intent, block: (T?) -> Unit) = block(content)
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The camera screen's Koin bindings as a host app gives them: the SDK's own classes (view model,
 * session helper, effect handler, camera SDK manager, AR catalogue), and the app side of the
 * parts that live in other modules (editor sessions, audio player, image loading, gallery).
 */
fun startCameraKoin(app: Application, config: CameraConfig, arCloudUrl: String = ""): CameraTestParts {
    val parts = CameraTestParts(app)
    startKoin {
        androidContext(app)
        modules(ArCloudKoinModule().module, FenriroEffectPlayerKoinModule().module, parts.module(config, arCloudUrl))
    }
    return parts
}

class CameraTestParts(private val app: Application) {
    val cameraDir = File(app.filesDir, "camera").apply { mkdirs() }
    val music = ImmediateContentProvider<TrackData>(null)
    val media = ImmediateContentProvider<List<Uri>>(emptyList())
    val savedRecordings = mutableListOf<Uri>()
    val pictures = mutableListOf<Uri>()

    private val sessionSerializer = object : SessionSerializer {
        private var maxDuration: Long? = null
        override fun getMaxCameraVideoDuration() = maxDuration
        override fun saveMaxCameraVideoDuration(maxCameraVideoDuration: Long) { maxDuration = maxCameraVideoDuration }
        override fun saveRecording(uri: Uri, effects: List<String>, isPipApplied: Boolean, type: com.fenriro.sdk.core.domain.VideoSourceType, containsAudio: Boolean, additionalAudioSourceUri: Uri) { savedRecordings += uri }
        override fun removeRecording(uri: Uri) { savedRecordings -= uri }
        override fun clearRecordings() = savedRecordings.clear()
        override fun serializeCameraTrack(value: com.fenriro.sdk.core.domain.SerializableCameraTrackParams?) {}
        override fun deserializeCameraTrack() = null
        override fun deserializeCameraEffects(withTypes: Boolean) = emptyList<String>()
    }

    fun module(config: CameraConfig, arCloudUrl: String): Module = module {
        single(named("arEffectsCloudUrl")) { arCloudUrl }
        single { config }
        single<HardwareClassProvider> { object : HardwareClassProvider { override fun provideHardwareClass() = HardwareClass.PERF_C3_MEDIUM } }
        single<MediaResolutionProvider> { GLMediaResolutionProvider(get()) }
        single<AspectRatioProvider> { DefaultAspectRatioProvider() }
        single<MediaSizeResolver> {
            object : MediaSizeResolver {
                override fun resolveResolution(resolution: VideoResolution.Exact) = resolution
                override fun resolveSize(resolution: VideoResolution.Exact, aspectRatio: AspectRatio) = resolveSize(resolution.size, aspectRatio)
                override fun resolveSize(resolution: Int, aspectRatio: AspectRatio) = Size(resolution, (resolution / aspectRatio.aspect).toInt())
            }
        }
        single<SdkManagerProvider> { SdkManagerProviderImpl(app, get(), PictureInPictureProvider()) }
        single<AudioTrackHolder> { CameraAudioTrackHolder(sessionSerializer) }
        single {
            val storageDir = get<ArEffectsResourceManager>().storageEffectsDir.path
            CameraAREffectHandler(
                app, get(), config.fenriroMasksAssetsPath, get(named("backendArEffectsRepository")), Dispatchers.Main,
                object : OrderProvider {}, object : OrderProvider {},
                FenriroEffectPlayerActionDataManager(app, storageDir, ImageConverter(app, get(), get(), get())),
                ExternalSdkAnalyticsDispatcher(object : ExternalSdkAnalyticsReceiver { override fun onSdkEventReceived(data: String) {} }),
                storageDir
            )
        }
        single {
            InternalCameraSessionHelper(draftManager, MediaFileNameHelper(), lastSessionProvider, get(), get(), get(),
                sessionSerializer, app, DurationExtractor(), get())
        }
        single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) { music }
        single<ContentFeatureProvider<List<Uri>, Fragment>>(named("mediaDataProvider")) { media }
        viewModel { params ->
            CameraViewModel(
                cameraConfig = get(), supportsTrimRecordedVideo = true,
                confirmationDialogProvider = EditorConfirmationDialogProvider(),
                trackDataValidator = TrackDataValidatorImpl(DurationExtractor()),
                timerActionProvider = HandsFreeTimerActionProvider(),
                timerStateProvider = object : CameraTimerStateProvider {
                    override val timerStates = listOf(TimerEntry(3_000L), TimerEntry(5_000L))
                },
                resetDialogProvider = CameraResetDialogProvider(app), predefinedPictureInPictureVideo = params.get(),
                application = app, arEffectHandler = get(), cameraSessionHelper = get<InternalCameraSessionHelper>(),
                audioTrackHolder = get(), audioPlayer = audioPlayer,
                lastMediaResourceProvider = LastMediaResourceProvider { null }, imageToVideoMaker = imageToVideoMaker,
                mediaSizeResolver = get(), mediaResolutionProvider = get(),
                slideshowVideoDurationProvider = object : SlideshowVideoDurationProvider {
                    override fun getSlideshowVideoDuration() = 3_000L
                },
                hardwareClassProvider = get(), musicTrackProvider = music, mediaContentProvider = media,
                musicPlaybackParams = object : MusicPlaybackParams { override val shouldLoopPlayback = false },
                checkableThumbsHolder = CheckableGalleryThumbsHolder(gallery, Dispatchers.Main),
                cameraFacingManager = CameraFacingManager(get(), CameraPreference(app)),
                videoValidator = validator, imageValidator = validator,
                pipLayoutProvider = object : PipLayoutProvider {
                    override fun provide(insetsOffset: Int, screenSize: Size) =
                        listOf(EditorPipLayoutSettings.TopBottom(), EditorPipLayoutSettings.LeftRight())
                },
                maxGalleryVideoSources = 10, simpleMediaDataProvider = gallery, muteMicConfig = CameraMuteMicConfig(),
                videoDurationExtractor = DurationExtractor(), audioDurationExtractor = DurationExtractor(),
                aspectRatioProvider = get(),
                recordingModesProvider = object : CameraRecordingModesProvider {
                    override var availableModes: Set<RecordMode> = setOf(RecordMode.Video, RecordMode.Photo)
                },
                sdkManagerProvider = get(), bundle = params.get(), mediaFileNameHelper = MediaFileNameHelper()
            )
        }
        // What the camera fragment injects.
        factory<ImageLoader> { imageLoader }
        factory<DurationFormatter>(named("cameraTimelineDurationFormatter")) { DurationFormatter() }
        factory<DurationFormatter>(named("galleryDurationFormatter")) { DurationFormatter() }
        factory<DurationFormatter>(named("videoTimeIntervalFormatter")) { DurationFormatter() }
        factory<DurationFormatter>(named("handsFreeTimelineDurationFormatter")) { DurationFormatter() }
        factory<DurationFormatter>(named("handsFreeTimerDurationFormatter")) { DurationFormatter() }
        factory<ActionHandler> { ActionPerIntervalHandler(0L) }
        single<MediaNavigationProcessor> {
            object : MediaNavigationProcessor { override fun process(activity: android.app.Activity, mediaList: List<Uri>) = true }
        }
        single<CameraExposureAnimationProvider> { exposure }
        single<CameraRecordingAnimationProvider> { RecordButton() }
        single<CameraTimerAnimationProvider> { Countdown() }
        single<CameraTimerUpdateProvider> {
            object : CameraTimerUpdateProvider { override fun start() {}; override fun update() {}; override fun finish() {} }
        }
    }

    private val draftManager = object : DraftManager by unsupported() {
        override fun getStorageProvider(rootDir: File?) = object : com.fenriro.sdk.core.data.MediaSessionStorageProvider by unsupported() {
            override val cameraDir: File get() = this@CameraTestParts.cameraDir
        }
    }

    private val lastSessionProvider = object : LastSessionProvider {
        override fun getLastEditorSession(supportsV2: Boolean) = null
        override fun getLastTrimmerSession() = null
        override fun clearTrimmerSession() {}
        override fun getSessionFile() = File(app.filesDir, "session.json")
    }

    /** The app's gallery: the pictures in [pictures]. */
    val gallery = object : SimpleMediaDataProvider {
        override fun loadImages(mediaTypes: List<MediaType>) =
            pictures.map { Picture(it, it.lastPathSegment, "", null) as SimpleGalleryResource }
        override fun convertToImageResource(uri: Uri) = Picture(uri, uri.lastPathSegment, "", null)
    }

    private val validator = object : MediaDataGalleryValidator {
        override fun getValidationResult(uri: Uri) = MediaValidationResultType.VALID_FILE
    }

    val audioPlayer = HostAudioPlayer()

    class HostAudioPlayer : AudioPlayer {
        var track: Uri? = null
        var playing = false
        override fun hasTrack() = track != null
        override fun prepareTrack(uri: Uri) { track = uri }
        override fun setVolume(trackVolume: Float) {}
        override fun play(repeat: Boolean, fromMs: Long) { playing = true }
        override fun seekTo(positionMs: Long) {}
        override fun pause() { playing = false }
        override fun reset(stop: Boolean) { track = null }
        override fun repeat(flag: Boolean) {}
        override fun setSpeed(speed: Float) {}
        override fun playRangeInLoop(fromMs: Long, toMs: Long) { playing = true }
        override fun isPlaying() = playing
        override fun release() {}
        override fun setPositionUpdateListener(listener: (Long) -> Unit) {}
        override fun removePositionUpdateListener() {}
    }

    /** The editor's photo-to-clip maker: a 3 s clip file next to the recordings. */
    private val imageToVideoMaker = object : ImageToVideoMaker {
        override suspend fun createFromBitmap(picture: Bitmap): VideoDetails {
            val file = File(cameraDir, "photo_${System.nanoTime()}.mp4").apply { writeBytes(ByteArray(16)) }
            return CameraVideoDetails(3_000L, 1f, file.toUri(), pipApplied = false, additionalAudioSourceUri = Uri.EMPTY, containsAudio = false)
        }
        override suspend fun createFromUri(picture: Uri) = null
        override fun cancelCreateVideo() {}
    }

    private val imageLoader = object : ImageLoader {
        override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) {}
        override fun loadSticker(view: ImageView, uri: Uri, isHiRes: Boolean, width: Int, height: Int) {}
        override fun loadThumbnail(view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean,
            cornerRadiusPx: Int, allowSizeMultiplier: Boolean, onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit) {}
        override fun loadImage(view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean,
            cornerRadiusPx: Int, skipCache: Boolean, timeoutMs: Int) {}
        override fun getImageBitmap(uri: Uri, skipCache: Boolean): Bitmap = BitmapFactory.decodeFile(uri.path)
    }

    var exposureStarts = 0

    private val exposure = object : CameraExposureAnimationProvider {
        private var view: View? = null
        override fun provideView(context: Context) = view ?: View(context).also { view = it }
        override fun animateStartExposure() { exposureStarts++ }
        override fun animateCancelExposure() {}
    }

    /** A record button without animation: every state change completes at once. */
    private class RecordButton : CameraRecordingAnimationProvider {
        private var view: View? = null
        private var onEndPicture: () -> Unit = {}
        private var onStart: () -> Unit = {}
        override fun provideView(context: Context) = view ?: View(context).also { view = it }
        override fun setRecordingPhotoState(state: CameraRecordingAnimationProvider.PhotoState) {
            if (state is CameraRecordingAnimationProvider.PhotoState.Capture ||
                state is CameraRecordingAnimationProvider.PhotoState.CountdownCapture) onEndPicture()
        }
        override fun setRecordingVideoState(state: CameraRecordingAnimationProvider.VideoState) {
            if (state is CameraRecordingAnimationProvider.VideoState.StartRecord) onStart()
        }
        override fun setOnEndRecordingAnimationCallback(callback: (isRecordingFlowResume: Boolean) -> Unit) {}
        override fun setOnStartRecordingAnimationCallback(callback: () -> Unit) { onStart = callback }
        override fun setOnEndTakenPictureAnimationCallback(callback: () -> Unit) { onEndPicture = callback }
        override fun animatePauseRecording() {}
        override fun animateResumeRecording() {}
    }

    /** A countdown that ends as soon as it starts. */
    private class Countdown : CameraTimerAnimationProvider {
        private var view: View? = null
        private var callback: AnimatorCallback? = null
        override fun provideView(context: Context) = view ?: View(context).also { view = it }
        override fun animate(state: TimerEntry) {
            val animator = android.animation.ValueAnimator.ofInt(0, 1)
            callback?.onAnimationStart(animator)
            callback?.onAnimationEnd(animator)
        }
        override fun pause() {}
        override fun cancel() {}
        override fun isInProgress() = false
        override fun setCallback(listener: AnimatorCallback?) { callback = listener }
    }
}

private inline fun <reified T : Any> unsupported(): T = java.lang.reflect.Proxy.newProxyInstance(
    T::class.java.classLoader, arrayOf(T::class.java)
) { _, method, _ -> throw UnsupportedOperationException(method.name) } as T
