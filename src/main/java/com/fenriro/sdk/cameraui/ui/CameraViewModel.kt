/*
 * Runs the camera recording screen. It holds the recorded chunks in videoRecordingTimeline and the
 * screen and button state in LiveData, and passes user actions such as record, photo, zoom,
 * flashlight, facing, effects, music and picture-in-picture layout to the camera manager from
 * sdkManagerProvider. Manager events come back through cameraCallback, which updates those
 * LiveData values. Recording moves through VideoRecordingState: tryRecordVideo or
 * sendStartRecordingWithCountdown sets StartPending or Countdown, startVideoRecording starts the
 * recorder, onVideoRecordingInProgress checks the storage and time limits, and
 * onVideoRecordingFinished appends the chunk and returns to Idle. initCamera registers an
 * observeForever observer that destroyCamera removes, and longer work is launched through
 * launchCoroutine into helper functions that receive this view model.
 */
package com.fenriro.sdk.cameraui.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.CameraFacingManager
import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CameraZoomHandler
import com.fenriro.sdk.cameraui.data.getCameraRecordingsStorage
import com.fenriro.sdk.cameraui.data.CheckableGalleryThumbsHolder
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.PipLayoutProvider
import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.cameraui.domain.PipSourceParams
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.cameraui.domain.VideoRecordingTimeline
import com.fenriro.sdk.cameraui.ext.applyExposure
import com.fenriro.sdk.cameraui.ext.setCameraActive
import com.fenriro.sdk.cameraui.ext.setCameraCallback
import com.fenriro.sdk.cameraui.ext.setDrawSize
import com.fenriro.sdk.cameraui.ext.setFlashlight
import com.fenriro.sdk.cameraui.ext.setFpsMode
import com.fenriro.sdk.cameraui.ext.setPipSourceParams
import com.fenriro.sdk.cameraui.ext.setPipVolume
import com.fenriro.sdk.cameraui.ext.setSurfaceView
import com.fenriro.sdk.cameraui.ext.setVideoLength
import com.fenriro.sdk.cameraui.ext.setZoom
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.Serialization
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ArEffectActionParams
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.GreenScreenActionDataProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.getColorFromArea
import com.fenriro.sdk.core.ext.getSystemVolumeLevel
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.normalizePipRecordingPlaybackVolume
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.postEmptyEvent
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.android.sdk.camera.CameraEventListener
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.RecordOptions
import com.fenriro.android.sdk.camera.VideoRecordingResult
import com.fenriro.android.sdk.camera.SdkManagerProvider
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * cameraConfig is shared mutable state: the init block, nextVideoTimeInterval, resetCameraSettings
 * and restoreCameraSettings all overwrite its maxRecordedTotalVideoDurationMs. When bundle is left
 * as the default empty Bundle, the ENABLE_RECORDING_WITHOUT_MASK lookup below falls back to true.
 */
class CameraViewModel(
    val cameraConfig: CameraConfig,
    val supportsTrimRecordedVideo: Boolean,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    val trackDataValidator: TrackDataValidator,
    val timerActionProvider: CameraTimerActionProvider,
    val timerStateProvider: CameraTimerStateProvider,
    val resetDialogProvider: ResetDialogProvider,
    val predefinedPictureInPictureVideo: PictureInPictureSourceParams,
    application: Application,
    internal val arEffectHandler: CameraAREffectHandler,
    internal val cameraSessionHelper: CameraSessionHelper,
    internal val audioTrackHolder: AudioTrackHolder,
    private val audioPlayer: AudioPlayer,
    internal val lastMediaResourceProvider: LastMediaResourceProvider,
    internal val imageToVideoMaker: ImageToVideoMaker,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val slideshowVideoDurationProvider: SlideshowVideoDurationProvider,
    private val hardwareClassProvider: HardwareClassProvider,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    private val mediaContentProvider: ContentFeatureProvider<List<Uri>, Fragment>,
    private val musicPlaybackParams: MusicPlaybackParams,
    internal val checkableThumbsHolder: CheckableGalleryThumbsHolder,
    private val cameraFacingManager: CameraFacingManager,
    internal val videoValidator: MediaDataGalleryValidator,
    private val imageValidator: MediaDataGalleryValidator,
    private val pipLayoutProvider: PipLayoutProvider,
    private val maxGalleryVideoSources: Int,
    internal val simpleMediaDataProvider: SimpleMediaDataProvider,
    private val muteMicConfig: CameraMuteMicConfig,
    private val videoDurationExtractor: DurationExtractor,
    internal val audioDurationExtractor: DurationExtractor,
    private val aspectRatioProvider: AspectRatioProvider,
    private val recordingModesProvider: CameraRecordingModesProvider,
    private val sdkManagerProvider: SdkManagerProvider,
    private val bundle: Bundle = Bundle(),
    private val mediaFileNameHelper: MediaFileNameHelper
) :
    AndroidViewModel(application) {

    // Set only by setupSessionType. When true, zoom and beauty intensity are not saved for
    // restore, getVideoType reports GALLERY, the gallery button is hidden, and
    // setPreviouslyRecordedVideos snapshots the current timeline.
    private var isGallerySession = false
    // True while a delayed stop is waiting on handler. tryRecordVideo checks it so that a second
    // tap during the wait schedules nothing more, and delayedStopRecordingCallback clears it after
    // it stops recording.
    private var isStopRecordingDelayed = false
    internal var lastBackgroundResource: SimpleGalleryResource? = null
    // Progress of the current chunk in ms, copied from onVideoRecordingInProgress and set back to
    // 0 when a recording finishes; tryRecordVideo compares it with the minimum chunk length to
    // decide whether to delay the stop.
    private var recordingLength = 0
    // Recording length in ms that free storage is estimated to hold, recomputed by
    // calculateAvailableDuration each time isAvailableRecordVideo runs. It starts at zero, so
    // hasEnoughSpaceForRecording is false until the first computation unless the minimum chunk
    // length is negative.
    private var recordingLengthLimit: Long = 0L
    // Length the current chunk should reach, relative to what is already recorded; 0 means no
    // target. sendStartRecordingWithCountdown sets it, checkRecordingTimeLimitReached reads it,
    // and stopVideoRecording clears it.
    internal var requestedRecordingDurationMs: Long = 0L
    // These stored values are a snapshot taken by resetCameraSettings and re-applied by
    // restoreCameraSettings; zoom and beauty intensity are also updated live outside gallery
    // sessions.
    private var storedBeautyIntensity = 0f
    private var storedBeautyValue = false
    private var storedDurationIndexValue = 0
    private var storedMicValue = false
    private var storedZoomValue = 0
    // False for a direct start and true for a countdown start; prepareEffectsForSerialization
    // writes it out as a string.
    private var timerIsUsed = false
    // Caps maxRecordedTotalVideoDurationsMs when the music does not loop; 0 leaves the cap
    // unchanged.
    internal var trackDurationMs: Long = 0L
    // Kept so that validateGalleryResources can cancel the previous pass, leaving only the newest
    // range being validated.
    private var validateResourcesJob: Job? = null

    // Read from bundle on first access, which happens in the init block below; NONE mode adds no
    // locking. A missing key yields true, meaning recording is allowed without a mask.
    private val isRecordingEnabledWithoutMask: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        bundle.getBoolean(
            "ENABLE_RECORDING_WITHOUT_MASK",
            true
        )
    }

    // Picks the total duration cap: a saved positive value from cameraSessionHelper wins,
    // otherwise the largest entry of videoDurations, otherwise the configured value stays. For
    // example, with nothing saved and videoDurations [15000, 60000], the cap becomes 60000.
    init {
        val maxCameraVideoDuration = cameraSessionHelper.getMaxCameraVideoDuration()
        if (maxCameraVideoDuration != null && maxCameraVideoDuration > 0L) {
            cameraConfig.maxRecordedTotalVideoDurationMs = maxCameraVideoDuration
        } else {
            cameraConfig.maxRecordedTotalVideoDurationMs =
                cameraConfig.videoDurations.maxOrNull() ?: cameraConfig.maxRecordedTotalVideoDurationMs
        }
        // When recording without a mask is not allowed, blur is enabled on the manager from the
        // start.
        if (!isRecordingEnabledWithoutMask) {
            sdkManagerProvider.provide().enableBlur()
        }
        // Applying any effect that is not a background mask clears the green-screen thumbnail
        // selection, so a stale background is not shown as checked.
        arEffectHandler.setOnApplyEffectCallback { arEffect: ArEffect ->
            if (!arEffect.isBackgroundMask) {
                checkableThumbsHolder.reset()
            }
        }
    }

    // Computed once at construction. It is null when the predefined URI is empty, fails validation
    // or has no readable duration, and every picture-in-picture check keys off it being non-null.
    internal val pipSourceParams: PipSourceParams? = getPipSourceVideoParams(predefinedPictureInPictureVideo)
    // Events carry the result type declared at the bottom of this class: a URI or NotAvailable.
    val lastGalleryResourceData = MutableLiveData<Event<LastGalleryResourceResult>>()

    val videoRecordingTimeline =
        VideoRecordingTimeline(minDurationMs = cameraConfig.minRecordedTotalVideoDurationMs)

    private val _timerStateData = MutableLiveData<TimerEntry>()
    // Initialised after the first init block, because property initialisers and init blocks run in
    // declaration order, so it starts from the duration cap chosen there.
    private val _videoTimeIntervalValue = MutableLiveData(cameraConfig.maxRecordedTotalVideoDurationMs)

    // Layouts depend on both the top offset and the render size, so the setter rebuilds the
    // picture-in-picture list only when the value really changes. The initial render size is
    // drawSize until surfaceChanged reports the real one.
    internal var screenSizeParams: ScreenSizeParams =
        ScreenSizeParams(topOffset = 0, renderSize = drawSize)
        set(value) {
            if (field != value) {
                field = value
                updatePiPLayoutSettings()
            }
        }

    // Must stay below screenSizeParams: its initial list is built from that property, with the
    // first layout checked.
    private val _pipLayoutSettingsData =
        MutableLiveData(getInitialPipLayoutSettings())
    private val _showPipHeadphonesAlertData = MutableLiveData<Boolean>()
    // distinctUntilChanged passes a value on only when the boolean changes. Since
    // setShouldShowHeadphonesAlert never sets it back to false once it is true, at most one change
    // to true reaches the mapping.
    val showPipHeadphonesAlertData: LiveData<Event<Boolean>> =
        _showPipHeadphonesAlertData.distinctUntilChanged().map(PipHeadphonesAlertEvent)

    @Suppress("UNCHECKED_CAST")
    private val pipLayoutSettingsInternalObserver = CameraViewModelObserver { value ->
        val settings = value as List<CheckableData<PipLayoutSettings>>
        // Without picture-in-picture the DEFAULT composition is forced. With it, the checked
        // entry's composition is used, and if nothing is checked the manager is left unchanged.
        if (!pipApplied) {
            sdkManagerProvider.provide().setPipComposition(PiPParamsComposition.DEFAULT)
        } else {
            settings.firstOrNull { it.checked }?.data?.let { checkedSettings ->
                sdkManagerProvider.provide().setPipComposition(checkedSettings.composition)
            }
        }
    }

    private val _cameraViewState = MutableLiveData<CameraViewState>()
    val takenPhotoData = MutableLiveData<Event<Bitmap>>()
    val clearSessionData = MutableLiveData<Event<Unit>>()
    val generatedVideoData = MutableLiveData<Event<VideoDetails>>()
    val finishedVideoRecord = MutableLiveData<Event<Unit>>()
    val takePhotoAlertReason = MutableLiveData<Event<Exception>>()
    // These are the effect handler's own LiveData objects, not copies, so writes made here, such
    // as onCameraOpenError setting errorToastData, reach the same observers.
    val errorToastData = arEffectHandler.effectErrorData
    val maskEffectAppliedData = arEffectHandler.maskEffectAppliedData
    val greenScreenAppliedData = arEffectHandler.greenScreenAppliedData
    val beautificationAppliedData = arEffectHandler.beautificationEffectAppliedData
    val lutEffectAppliedData = arEffectHandler.lutEffectAppliedData
    val checkableLutsData = arEffectHandler.checkableLutsData
    val arEffectActionProvider = arEffectHandler.effectActionProvider
    val recordingLengthLimitReached = MutableLiveData<Event<Unit>>()
    private val _cameraError = MutableLiveData<Event<Throwable>>()
    private var _videoRecordSpeed = MutableLiveData(DEFAULT_CAMERA_SPEED)
    private val _cameraFacing = MutableLiveData(cameraFacingManager.getLastFacing())
    private val _flashlightEnabled = MutableLiveData(false)
    private val _muteMicEnabled = MutableLiveData(false)
    private val _cameraRecordingFinishedData = MutableLiveData<Event<List<Long>>>()
    private val _recordingWithoutMaskError = MutableLiveData<Event<Unit>>()
    private val _renderFpsData = MutableLiveData<Int>()
    private val _cameraFpsData = MutableLiveData<Int>()
    private val _debugMessageInfoData = MutableLiveData<String>()
    private val _captureInfoData = MutableLiveData<Pair<Int, Int>>()
    private val _videoRecordingChangedData = MutableLiveData<Boolean>()
    private val _videoRecordingLengthData = MutableLiveData(0)
    private val _cameraRecordMode = MutableLiveData<Event<RecordMode>>()
    // Starts false; startVideoRecording sets true and stopVideoRecording sets false, so observers
    // can hold the screen on only while recording.
    private val _keepScreenOnData = MutableLiveData(Event(false))
    // Starts black; getBackgroundColorString posts sampled colours into it and cancelMask returns
    // it to black.
    internal val _backgroundColor = MutableLiveData(Color.BLACK)
    // Posted on handler by tryRecordVideo when a chunk is stopped before it reaches the minimum
    // length. It resets the controls, stops the recorder and then clears the delay flag so the
    // next tap is handled again.
    private val delayedStopRecordingCallback = Runnable {
        resetState()
        stopVideoRecording()
        isStopRecordingDelayed = false
    }
    // Bound to the main looper so the delayed stop runs on the same thread as the LiveData setters
    // it calls.
    private val handler = Handler(Looper.getMainLooper())
    // While true, onVideoRecordingInProgress drops every positive progress report until one of 0
    // or less arrives. onVideoRecordingFinished sets it back to true for the next chunk.
    private var isFirstFrame = true
    val galleryThumbs: LiveData<List<CheckableSimpleGalleryResource>> =
        checkableThumbsHolder.itemsData
    val currentSessionData = MutableLiveData<Event<Session>>()
    // prepareMaskEffects attaches the handler's mask list here as a source through a sorter.
    private val _checkableMasksData = MediatorLiveData<List<CheckableArEffect>>()
    val activeAudioTrack = audioTrackHolder.audioTrackData

    private var selectedTrackData: TrackData? by TrackDurationProperty(null, this, application)

    private val _cameraOpening = MutableLiveData(false)
    // One-shot flag: isOpenPipSettings returns true at most once for this view model.
    private var pipSettingsWasNotOpened = true
    // Timeline entries present before a gallery session's camera use; newRecordedVideos filters
    // them out by sourceUri. It is empty outside gallery sessions.
    private var previouslyRecordedVideos: List<VideoDetails> = emptyList()
    // Holds the record mode saved by resetCameraSettings. It can call getInitialRecordMode here
    // because pipSourceParams, which that method reads through pipApplied, is initialised above.
    private var storedRecordMode: RecordMode = getInitialRecordMode()
    private var storedSpeedValue: Speed = DEFAULT_CAMERA_SPEED

    // Receives the camera manager's events once initCamera registers it.
    private val cameraCallback = object : CameraEventListener {

        // The additional audio of a chunk would be a separate recorded audio file; the recorder
        // writes none, so Uri.EMPTY is stored and saved with the chunk.
        private fun prepareAdditionalAudioSourceUri(
            info: VideoRecordingResult,
            pipVideoUri: Uri?
        ): Uri = when (pipVideoUri == null) {
            true -> Uri.EMPTY
            else -> {
                // The audio check only decides whether a warning is logged; a null retriever
                // counts as no audio, and both outcomes store Uri.EMPTY.
                val hasAudio = FileMetadataRetriever.getForUri(
                    application.applicationContext,
                    pipVideoUri
                )?.hasAudio() ?: false

                if (hasAudio) {
                    Uri.EMPTY
                } else {
                    SdkLogger.warning(TAG, "Pip video does not have audio!")
                    Uri.EMPTY
                }
            }
        }

        // Setting Idle before stopVideoRecording makes that call take its else branch, so after an
        // error the manager's stopRecording is not called and the state simply stays Idle.
        override fun onCameraError(error: Throwable) {
            _cameraError.value = Event(error)
            videoRecordingState = VideoRecordingState.Idle
            stopVideoRecording()
        }

        // FPS, capture and debug info are published only when showCameraInfoAndPerformance is on;
        // otherwise these events are dropped.
        override fun onCameraFPSChanged(fps: Int) {
            if (cameraConfig.showCameraInfoAndPerformance) {
                _cameraFpsData.value = fps
            }
        }

        // Open failures go to the effect handler's shared error LiveData, wrapped in a plain
        // Exception.
        override fun onCameraOpenError(errorMessage: String) {
            errorToastData.value = Event(Exception(errorMessage))
        }

        override fun onCameraStatus(opened: Boolean) = Unit

        override fun onCaptureInfo(sensitivity: Int, exposureTime: Int) {
            if (cameraConfig.showCameraInfoAndPerformance) {
                _captureInfoData.value = Pair(sensitivity, exposureTime)
            }
        }

        override fun onDebugMessageInfoAvailable(debugMessage: String) {
            if (cameraConfig.showCameraInfoAndPerformance) {
                _debugMessageInfoData.value = debugMessage
            }
        }

        override fun onDrawFPSChanged(fps: Int) {
            if (cameraConfig.showCameraInfoAndPerformance) {
                _renderFpsData.value = fps
            }
        }

        // Clears the opening flag that openCamera set, marking the preview as live.
        override fun onFirstFrameAcquired() {
            _cameraOpening.value = false
        }

        // A finished bitmap goes through setTakenPicture, which starts the slideshow video and
        // publishes the picture; a raw buffer is handed to processPhotoBuffer below.
        override fun onPictureTaken(picture: Bitmap) {
            setTakenPicture(picture)
        }

        override fun onProcessCameraPhoto(photo: ByteBuffer, width: Int, height: Int) {
            processPhotoBuffer(photo, width, height)
        }

        override fun onTextureFrameRendered(
            textureName: Int,
            size: Size?,
            timestamp: Long,
            matrix: FloatArray?
        ) = Unit

        // postValue is allowed from any thread. Music starts and pauses with each chunk, and
        // playAudio recomputes its position from the timeline so that a resumed track continues
        // where the recorded chunks end.
        override fun onVideoRecordingChanged(started: Boolean) {
            _videoRecordingChangedData.postValue(started)
            if (started) {
                playAudio()
            } else {
                pauseAudio()
            }
        }

        override fun onVideoRecordingFinished(info: VideoRecordingResult?) {
            // Only results with a positive duration become timeline chunks; the speed stored with
            // a chunk is the one set when it finishes.
            if (info != null && info.durationMs() > 0L) {
                val pipVideoUri = pipSourceParams?.params?.uri
                val additionalAudioSourceUri = prepareAdditionalAudioSourceUri(info, pipVideoUri)

                videoRecordingTimeline.add(
                    CameraVideoDetails(
                        info.durationMs(), // duration
                        videoRecordingSpeedValue.value, // speed
                        info.videoFile().toUri(),
                        pipApplied = pipVideoUri != null,
                        additionalAudioSourceUri = additionalAudioSourceUri,
                        containsAudio = info.hasAudio()
                    )
                )

                // Saving runs on the IO dispatcher after the chunk is already in the timeline, so
                // duration checks do not wait for it.
                launchCoroutine {
                    saveFinishedRecording(this@CameraViewModel, info, additionalAudioSourceUri)
                }
            }

            // These steps run even when no chunk was added. The manager gets the new total length,
            // the state returns to Idle, and the controls are rebuilt. The list of durations is
            // then published; for example, chunks of 3000 and 4500 ms give [3000, 4500].
            notifyVideoLengthChanged()
            videoRecordingState = VideoRecordingState.Idle
            resetState()
            _cameraRecordingFinishedData.value =
                Event(videoRecordingTimeline.list().map { it.durationMs })
            recordingLength = 0
            isFirstFrame = true
            finishedVideoRecord.postEmptyEvent()
        }

        override fun onVideoRecordingInProgress(lengthMs: Int) {
            if (isFirstFrame && lengthMs > 0) {
                return
            }

            isFirstFrame = false

            // Limits are checked only while Recording. The storage limit is checked first and also
            // raises recordingLengthLimitReached; the time limit stops without that event. In both
            // cases the controls are reset before the stop.
            if (videoRecordingState is VideoRecordingState.Recording) {
                _videoRecordingLengthData.value = lengthMs
                recordingLength = lengthMs

                if (checkRecordingLengthLimitReached(lengthMs)) {
                    recordingLengthLimitReached.value = Event(Unit)
                    resetState()
                    stopVideoRecording()
                } else if (checkRecordingTimeLimitReached(lengthMs)) {
                    resetState()
                    stopVideoRecording()
                }
            }
        }
    }

    // Rebuilt by every resetState call and wrapped into the Normal view state.
    private var currentOverlayViewsStates = OverlayViewsStates()
    var photoCapturingState: PhotoState = PhotoState.Idle
    var videoRecordingState: VideoRecordingState = VideoRecordingState.Idle

    // Runs after every property above is initialised, which resetState needs. It publishes the
    // initial mode, builds the Normal state, and mutes the mic according to the config for either
    // picture-in-picture or normal mode.
    init {
        _cameraRecordMode.value = Event(getInitialRecordMode())
        resetState()
        setMuteMic(if (pipApplied) muteMicConfig.muteInPipMode else muteMicConfig.muteInNormalMode)
    }

    private val canApplyFarEffects: Boolean
        get() = arEffectHandler.canApplyFarEffects

    private val canApplyGreenScreen: Boolean
        get() = arEffectHandler.canApplyGreenScreen

    // Recomputed on every read: the provider's optimal preview size, resolved against the current
    // aspect ratio.
    private val drawSize: Size
        get() {
            val exact = mediaResolutionProvider.provideOptimalCameraPreviewSize()
            return mediaSizeResolver.resolveSize(exact, aspectRatioProvider.provide())
        }

    private val minRecordedTotalVideoDurationsMs: Long
        get() = cameraConfig.minRecordedTotalVideoDurationMs

    // Margin in ms added to the progress before comparing it with the remaining time: ceil(1000 /
    // 15 / speed). For speed 1 this is ceil(66.67) = 67, and for speed 2 it is ceil(33.33) = 34; a
    // missing speed counts as 1.
    private val recordingTimeAdditionalValue: Float
        get() = ceil(1000f / 15 / (_videoRecordSpeed.value?.value ?: 1f))

    private val supportsBeautification: Boolean
        get() = cameraConfig.supportsBeautificationEffect && isRecordingEnabledWithoutMask

    private val supportsGallery: Boolean
        get() = cameraConfig.supportsGallery && isRecordingEnabledWithoutMask

    // Cap minus recorded total, for example 60000 − 45000 = 15000. It does not include the chunk
    // being recorded, which is added to the timeline only when it finishes.
    val availableDurationMs: Long
        get() = maxRecordedTotalVideoDurationsMs - videoRecordingTimeline.recordedDurationMs()

    val backgroundColor: LiveData<Int>
        get() = _backgroundColor

    val cameraError: LiveData<Event<Throwable>>
        get() = _cameraError

    val cameraFacing: LiveData<CameraFacing>
        get() = _cameraFacing

    val cameraFpsData: LiveData<Int>
        get() = _cameraFpsData

    val cameraOpening: LiveData<Boolean>
        get() = _cameraOpening

    val cameraRecordMode: LiveData<Event<RecordMode>>
        get() = _cameraRecordMode

    val cameraRecordingFinishedData: LiveData<Event<List<Long>>>
        get() = _cameraRecordingFinishedData

    val cameraViewState: LiveData<CameraViewState>
        get() = _cameraViewState

    val captureInfoData: LiveData<Pair<Int, Int>>
        get() = _captureInfoData

    val checkableMasksData: LiveData<List<CheckableArEffect>>
        get() = _checkableMasksData

    val debugMessageInfoData: LiveData<String>
        get() = _debugMessageInfoData

    val flashlightEnabled: LiveData<Boolean>
        get() = _flashlightEnabled

    val keepScreenOnData: LiveData<Event<Boolean>>
        get() = _keepScreenOnData

    // Each chunk contributes its video URI and then, when present, its image source URI, in
    // timeline order.
    val listOfMedias: List<Uri>
        get() {
            val medias = mutableListOf<Uri>()
            for (videoDetails in videoRecordingTimeline.list()) {
                medias.add(videoDetails.sourceUri)
                videoDetails.imageSourceUri?.let { medias.add(it) }
            }
            return medias
        }

    // A picture-in-picture source caps the total at its own length and takes priority over music.
    // Without one, a non-looping track of known length caps it. For example, with a config cap of
    // 60000: PiP of 20000 gives 20000; no PiP and a 30000 track that does not loop gives 30000; a
    // looping track leaves 60000.
    val maxRecordedTotalVideoDurationsMs: Long
        get() = cameraConfig.maxRecordedTotalVideoDurationMs.let {
            if (pipSourceParams != null) min(it, pipSourceParams.durationMs)
            else if (!musicPlaybackParams.shouldLoopPlayback && trackDurationMs != 0L) min(it, trackDurationMs)
            else it
        }

    val minRecordedChunkVideoDurationMs: Long
        get() = cameraConfig.minRecordedChunkVideoDurationMs

    val musicTrackData: TrackData?
        get() = selectedTrackData

    val muteMicEnabled: LiveData<Boolean>
        get() = _muteMicEnabled

    val muteMicEnabledValue: Boolean
        get() = _muteMicEnabled.value ?: false

    // Outside gallery sessions the snapshot is empty, so every timeline chunk counts as new.
    val newRecordedVideos: List<VideoDetails>
        get() = videoRecordingTimeline.list().filter { timelineVideo ->
            previouslyRecordedVideos.none { it.sourceUri == timelineVideo.sourceUri }
        }

    // Needs both the license's picture-in-picture flag and a valid source.
    val pipApplied: Boolean
        get() = FenriroLicenseManager.getLicense().supportsPip && pipSourceParams != null

    val pipLayoutSettingsData: LiveData<List<CheckableData<PipLayoutSettings>>>
        get() = _pipLayoutSettingsData

    // The progress LiveData is not cleared when a chunk finishes, so this stays true once any
    // non-zero progress was published while picture-in-picture is applied.
    val pipRecorded: Boolean
        get() = pipApplied && _videoRecordingLengthData.value != 0

    val recordingWithoutMaskError: LiveData<Event<Unit>>
        get() = _recordingWithoutMaskError

    val renderFpsData: LiveData<Int>
        get() = _renderFpsData

    // Picture-in-picture always reports false; otherwise both Video and Photo must be among the
    // available modes.
    val supportsAllRecordingMode: Boolean
        get() = if (pipApplied) {
            false
        } else {
            recordingModesProvider.getAvailableModes()
                .containsAll(setOf(RecordMode.Video, RecordMode.Photo))
        }

    val supportsAudioForPhoto: Boolean
        get() = cameraConfig.supportsAudioForPhoto

    val supportsAudioSelection: Boolean
        get() = cameraConfig.supportsExternalMusic && !pipApplied

    val timerStateData: LiveData<TimerEntry>
        get() = _timerStateData

    val videoRecordSpeed: LiveData<Speed>
        get() = _videoRecordSpeed

    val videoRecordingChangedData: LiveData<Boolean>
        get() = _videoRecordingChangedData

    val videoRecordingLengthData: LiveData<Int>
        get() = _videoRecordingLengthData

    // Throws IllegalStateException if the speed LiveData holds no value.
    val videoRecordingSpeedValue: Speed
        get() = _videoRecordSpeed.value ?: error("'speed' must be set!")

    val videoTimeIntervalValue: LiveData<Long>
        get() = _videoTimeIntervalValue

    internal suspend fun applyGreenScreenResource(resource: SimpleGalleryResource, imageLoader: ImageLoader) {
        SdkLogger.debug("GreenScreenDialog", "Apply green screen resource = $resource")
        // The callback receives the resulting selection: green screen is on for anything but
        // Empty, and that selection is then applied as the background.
        checkableThumbsHolder.toggleSelection(resource) { selected ->
            arEffectHandler.enableGreenScreen(selected !is Empty)
            applySelectedBackground(selected, imageLoader)
        }
    }

    internal fun buildArEffectActionParams(arEffectActionDataProvider: EffectPlayerActionDataProvider): ArEffectActionParams {
        // Only green-screen providers get a background file, taken from the last checked
        // thumbnail; when none is checked, or for any other provider, Empty is returned.
        return if (arEffectActionDataProvider is GreenScreenActionDataProvider) {
            checkableThumbsHolder.lastChecked?.let { ArEffectActionParams.BackgroundFile(it) }
                ?: ArEffectActionParams.Empty
        } else {
            ArEffectActionParams.Empty
        }
    }

    // Estimates how much can still be recorded: free bytes × 8 gives bits, divided by the bit rate
    // for the draw size and speed, scaled by 0.8 and floored to seconds. For example,
    // 1,000,000,000 bytes at 10,000,000 bit/s gives 800 s, times 0.8 is 640 s, stored as 640000
    // ms.
    private fun calculateAvailableDuration() {
        val storageStats = StatFs(cameraSessionHelper.getCameraRecordingsStorage().path)
        val availableBits = storageStats.availableBytes * 8.0f // bits
        val size = drawSize
        val commonBitRate =
            RecordingParams.getCommonBitRate(size.width, size.height, videoRecordingSpeedValue.value) // bits/second
        val recordingTimeSec = floor(availableBits / commonBitRate * AVAILABLE_DURATION_MULTIPLIER)
        recordingLengthLimit = TimeUnit.SECONDS.toMillis(recordingTimeSec.toLong())
    }

    // Finds where the music should resume. The track length is its own duration when it has a
    // right border, or is read from the local file otherwise. The elapsed time is taken at
    // recorded speed or at normal speed depending on supportsAudioRateEqualsVideoSpeed. For
    // example, with fromMs 2000, length 10000 and elapsed 23000, looping gives 2000 + 3000 = 5000
    // and non-looping gives 25000.
    private fun calculateMusicTrackRecentPos(loop: Boolean): Long {
        selectedTrackData?.let { track ->
            try {
                val targetTrackDuration = if (track.hasRightBorder()) {
                    track.durationMs()
                } else {
                    audioDurationExtractor.extractDurationMilliSec(track.localUri.toFile().path)
                }
                val currentVideoRecordingDuration = if (cameraConfig.supportsAudioRateEqualsVideoSpeed) {
                    videoRecordingTimeline.recordedDurationMs()
                } else {
                    videoRecordingTimeline.recordedDurationNormalSpeed()
                }
                val completedTrackLoops = currentVideoRecordingDuration / targetTrackDuration
                return if (loop && completedTrackLoops >= 1L) {
                    track.fromMs + abs(currentVideoRecordingDuration % targetTrackDuration)
                } else {
                    track.fromMs + currentVideoRecordingDuration
                }
            } catch (e: Exception) {
                // Any failure, including a zero track length, which makes the Long division throw
                // ArithmeticException, is logged; the method then falls back to the recorded
                // total, as it also does with no track.
                SdkLogger.warning(TAG, "Cannot extract duration", e)
            }
        }

        return videoRecordingTimeline.recordedDurationMs()
    }

    private fun canRecordMedia(): Boolean {
        // Recording is allowed when the setting permits it or when the mask flag holds exactly
        // true; null counts as no mask.
        return isRecordingEnabledWithoutMask || maskEffectAppliedData.value == true
    }

    private fun containsAudio(): Boolean = audioPlayer.hasTrack()

    private fun dispatchExternalAnalyticsBeautificationEvent(applied: Boolean) {
        dispatchExternalAnalyticsMaskEvent(if (applied) "mask_applied" else "mask_canceled", "Beauty")
    }

    private fun generateRecordFileName(): String {
        return mediaFileNameHelper.generateTimestampName()
    }

    // The colour is posted to _backgroundColor only for aspect-fit previews, using postValue
    // because validate can run off the main thread. The returned string has components scaled to
    // 0..1, separated by spaces, so opaque red gives "1.0 0.0 0.0 1.0".
    internal fun getBackgroundColorString(bitmap: Bitmap): String {
        val colorFromArea = getColorFromArea(0, bitmap.height, bitmap)
        if (cameraConfig.supportsPreviewAspectFit) {
            _backgroundColor.postValue(colorFromArea)
        }
        return rgbaString(
            Color.red(colorFromArea) / 255.0f,
            Color.green(colorFromArea) / 255.0f,
            Color.blue(colorFromArea) / 255.0f,
            Color.alpha(colorFromArea) / 255.0f
        )
    }

    // Entry index == checkedPosition is the only one checked, so an index of -1 or one past the
    // end leaves nothing checked and the observer then changes no composition.
    private fun getInitialPipLayoutSettings(checkedPosition: Int = 0): List<CheckableData<PipLayoutSettings>> =
        pipLayoutProvider.provide(screenSizeParams.topOffset, screenSizeParams.renderSize)
            .mapIndexed { index, pipLayoutSettings ->
                CheckableData(pipLayoutSettings, index == checkedPosition)
            }

    // Picture-in-picture forces Video; otherwise the first available mode is used, and an empty
    // list also gives Video.
    private fun getInitialRecordMode(): RecordMode {
        return if (pipApplied) RecordMode.Video
        else recordingModesProvider.getAvailableModes().firstOrNull() ?: RecordMode.Video
    }

    // Only IllegalArgumentException and IOException from duration extraction are caught and turned
    // into null; any other exception propagates out of construction.
    private fun getPipSourceVideoParams(params: PictureInPictureSourceParams): PipSourceParams? {
        if (params.uri != Uri.EMPTY &&
            videoValidator.getValidationResult(params.uri) == MediaValidationResultType.VALID_FILE
        ) {
            try {
                val durationMs = videoDurationExtractor.extractDurationMilliSec(
                    getApplication<Application>(),
                    params.uri
                )
                return PipSourceParams(params, durationMs)
            } catch (e: IllegalArgumentException) {
                SdkLogger.warning(TAG, "Cannot extract duration", e)
            } catch (e: IOException) {
                SdkLogger.warning(TAG, "Cannot extract duration", e)
            }
        }
        return null
    }

    // Time left to the minimum chunk length, scaled by speed and rounded. For example, with a
    // minimum of 1000, progress of 400 and speed 1 the delay is 600 ms; at speed 2 it is 1200 ms.
    private fun getStopRecordingDelayMs(currentProgressMs: Int): Long {
        return ((minRecordedChunkVideoDurationMs - currentProgressMs) * videoRecordingSpeedValue.value).roundToLong()
    }

    private fun getSurfaceSize(surfaceView: SurfaceView) {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // Each surface size change goes through the screenSizeParams setter, which
                // rebuilds the picture-in-picture layouts when the size differs.
                screenSizeParams = screenSizeParams.copy(renderSize = Size(width, height))
            }

            override fun surfaceCreated(holder: SurfaceHolder) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
    }

    internal fun getVideoType(isPip: Boolean, fromPhoto: Boolean): VideoSourceType {
        // Checked in order, so a gallery session wins over picture-in-picture, and
        // picture-in-picture wins over a photo slideshow.
        return when {
            isGallerySession -> VideoSourceType.GALLERY
            isPip -> VideoSourceType.PIP
            fromPhoto -> VideoSourceType.CAMERA_SLIDESHOW
            else -> VideoSourceType.CAMERA
        }
    }

    private fun hasEnoughSpaceForSlideshow(): Boolean {
        // A failed check publishes the no-space alert before returning false.
        val hasEnoughSpace =
            cameraSessionHelper.hasEnoughSpace(slideshowVideoDurationProvider.slideshowVideoDuration)
        if (!hasEnoughSpace) {
            takePhotoAlertReason.value = Event(TakePhotoNoSpaceException())
        }
        return hasEnoughSpace
    }

    private fun hasTimeLengthForSlideshow(): Boolean {
        val length = videoRecordingTimeline.recordedDurationMs()
        val maxRecordedTotalVideoDurationsMs = maxRecordedTotalVideoDurationsMs
        // The slideshow must fit in what is left. For example, with a cap of 30000, 28000 recorded
        // and a 3000 ms slideshow, 3000 <= 2000 fails and the no-time alert is published.
        val timeLengthForSlideshow =
            slideshowVideoDurationProvider.slideshowVideoDuration <= maxRecordedTotalVideoDurationsMs - length
        if (!timeLengthForSlideshow) {
            takePhotoAlertReason.value = Event(TakePhotoNoTimeException())
        }
        return timeLengthForSlideshow
    }

    private fun isAvailableRecordVideo(): Boolean {
        // The storage limit must be fresh before isVideoRecordingAvailable reads it. The && skips
        // that check, and its alerts, whenever the state is not Idle, which tryRecordVideo relies
        // on to reach its stop branch.
        calculateAvailableDuration()
        return videoRecordingState is VideoRecordingState.Idle && isVideoRecordingAvailable()
    }

    private fun isAvailableTakePhoto(): Boolean {
        // Short-circuit order means at most one alert: time is checked before space, and neither
        // is checked while a capture is in progress.
        return photoCapturingState == PhotoState.Idle && hasTimeLengthForSlideshow() && hasEnoughSpaceForSlideshow()
    }

    private fun isBeautyApplied(): Boolean {
        return beautificationAppliedData.value?.peekContent() == true
    }

    private inline fun launchCoroutine(
        context: CoroutineContext = CoroutineDispatcherProvider.IO,
        crossinline body: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch(context) {
        launchCoroutine { body() }
    }

    private fun loadLastGalleryResource() {
        // Unlike the other launches, this one runs on the Main dispatcher.
        launchCoroutine(Dispatchers.Main) {
            loadLastGalleryResourceCoroutine()
        }
    }

    internal fun makeVideoFromBitmap(picture: Bitmap) {
        launchCoroutine {
            makeVideoFromBitmapCoroutine(picture)
        }
    }

    private fun pauseAudio() {
        audioPlayer.pause()
    }

    private fun playAudio() {
        // The music plays at the inverse of the video speed, so speed 2 plays it at 0.5. A track
        // with a right border loops between the recomputed position and toMs; without a track only
        // the speed is changed.
        val shouldLoopPlayback = musicPlaybackParams.shouldLoopPlayback
        val recentPos = calculateMusicTrackRecentPos(shouldLoopPlayback)
        if (cameraConfig.supportsAudioRateEqualsVideoSpeed) {
            audioPlayer.setSpeed(1f / videoRecordingSpeedValue.value)
        }
        selectedTrackData?.let { track ->
            if (track.hasRightBorder()) {
                audioPlayer.playRangeInLoop(recentPos, track.toMs)
            } else {
                audioPlayer.play(shouldLoopPlayback, recentPos)
            }
        }
    }

    private fun prepareAudio(trackUri: Uri) {
        audioPlayer.prepareTrack(trackUri)
    }

    // Output order is the mask or beauty effect's file name, the LUT's file name, the localised
    // speed label and the timer flag. Only the part after the last "/" is kept, so a path like
    // "effects/Foo" gives "Foo".
    internal fun prepareEffectsForSerialization(): List<String> {
        val list = mutableListOf<String>()

        if (arEffectHandler.isMaskApplied() ||
            arEffectHandler.beautificationEffectAppliedData.value?.peekContent() == true
        ) {
            arEffectActionProvider.value?.let {
                list.add(Serialization.prepareMaskEffect(it.effectInfo.path.substringAfterLast("/")))
            }
        }

        if (arEffectHandler.isLutEffectApplied()) {
            list.add(Serialization.prepareLutEffect(arEffectHandler.getLastLutEffect().uri.substringAfterLast("/")))
        }

        val currentSpeed = videoRecordSpeed.value ?: DEFAULT_CAMERA_SPEED
        list.add(
            Serialization.prepareCameraSpeed(
                getApplication<Application>().getString(CameraSpeed.fromSpeed(currentSpeed).textRes)
            )
        )
        list.add(Serialization.prepareCameraTimer(timerIsUsed.toString()))

        return list
    }

    // Only for picture-in-picture: the volume follows the system level when the record options
    // need normalisation and is 1.0 otherwise. It is written both to the predefined source params
    // and to the manager.
    private fun preparePipRecordingPlaybackVolume(recordOptions: RecordOptions) {
        if (pipApplied) {
            val playbackVolume = if (recordOptions.requiresVolumeNormalization()) {
                normalizePipRecordingPlaybackVolume(
                    getApplication<Application>().applicationContext.getSystemVolumeLevel()
                )
            } else 1.0f

            predefinedPictureInPictureVideo.playbackVolume = playbackVolume
            sdkManagerProvider.provide().setPipVolume(playbackVolume)
        }
    }

    private fun recordMediaIfAllowed(recordMedia: () -> Unit) {
        // When recording is not allowed the action is not run; only the no-mask error event is
        // published.
        if (canRecordMedia()) {
            recordMedia()
        } else {
            _recordingWithoutMaskError.value = Event(Unit)
        }
    }

    private fun resetAudio() {
        audioPlayer.reset(true)
    }

    internal fun rgbaString(red: Float, green: Float, blue: Float, alpha: Float): String {
        return "$red $green $blue $alpha"
    }

    // Every mic change re-evaluates the headphones alert.
    private fun setMuteMic(mute: Boolean) {
        _muteMicEnabled.value = mute
        setShouldShowHeadphonesAlert()
    }

    private fun setShouldShowHeadphonesAlert() {
        val shown = _showPipHeadphonesAlertData.value ?: false
        // Sticky OR: once the alert has been requested it stays requested, even after the mic is
        // muted or picture-in-picture ends.
        _showPipHeadphonesAlertData.value = shown || (pipApplied && !muteMicEnabledValue)
    }

    private fun shouldCaptureAudio(): Boolean {
        return if (cameraConfig.supportsMuteMic) {
            // Capture audio only if button "Mute mic" is not pressed
            !muteMicEnabledValue
        } else {
            // Check if audio track exists
            !containsAudio()
        }
    }

    private fun toggleBeauty(): Boolean {
        SdkLogger.debug(TAG, "toggleBeauty")
        // Returns the new beauty state and sends "mask_applied" or "mask_canceled" with the name
        // "Beauty".
        return arEffectHandler.toggleBeautyEffect().also { beautyEnabled ->
            dispatchExternalAnalyticsBeautificationEvent(beautyEnabled)
        }
    }

    private fun updateAudioPlayer(trackData: TrackData?) {
        // A null track resets the player; otherwise its local file is prepared but not started,
        // and playback begins with the next recording.
        if (trackData == null) {
            resetAudio()
        } else {
            prepareAudio(trackData.localUri)
        }
    }

    // Rebuilds the layouts for the new screen size but keeps the checked position; if the new list
    // is shorter than that index, nothing ends up checked.
    private fun updatePiPLayoutSettings() {
        var oldCheckedIndex = pipLayoutSettingsData.value?.indexOfFirst { it.checked } ?: -1

        // if nothing is checked, fall back to the first position
        oldCheckedIndex = max(0, oldCheckedIndex)

        _pipLayoutSettingsData.value = getInitialPipLayoutSettings(oldCheckedIndex)
    }

    internal suspend fun validate(
        validateList: List<CheckableSimpleGalleryResource>,
        imageLoader: ImageLoader
    ) {
        // Resources are validated one after another on the caller's dispatcher, and each result is
        // pushed to the thumbnails on Main before the next one starts.
        for (resource in validateList) {
            val validatedResource = resource.copy(data = validate(resource.data, imageLoader))
            withContext(Dispatchers.Main) {
                updateValidatedThumb(this, validatedResource)
            }
        }
    }

    internal suspend fun validate(resource: SimpleGalleryResource, imageLoader: ImageLoader): SimpleGalleryResource {
        // Videos are checked by videoValidator alone. Pictures that pass imageValidator are also
        // decoded and colour-sampled, and any throwable there marks them BROKEN_FILE. Other
        // resource types come back unchanged.
        return when (resource) {
            is Video -> {
                resource.copy(validationResultType = videoValidator.getValidationResult(resource.sourceUri))
            }

            is Picture -> {
                var validationResult = imageValidator.getValidationResult(resource.sourceUri)
                if (validationResult == MediaValidationResultType.VALID_FILE) {
                    try {
                        getBackgroundColorString(imageLoader.getImageBitmap(resource.sourceUri))
                    } catch (e: Throwable) {
                        validationResult = MediaValidationResultType.BROKEN_FILE
                    }
                }
                resource.copy(validationResultType = validationResult)
            }

            else -> resource
        }
    }

    fun addGreenScreenMediaResource(uri: Uri?, imageLoader: ImageLoader) {
        SdkLogger.debug("GreenScreenDialog", "Selected green screen resource = $uri")
        // A null URI means nothing was picked, so nothing is launched.
        if (uri == null) {
            return
        }
        launchCoroutine {
            addGreenScreenMediaResource(this@CameraViewModel, uri, imageLoader)
        }
    }

    // Zero flips the beauty effect instead of setting an intensity. A non-zero value first makes
    // sure beauty is on and then applies the intensity; the value is kept for restore only outside
    // gallery sessions.
    fun applyBeautyIntensity(intensity: Float) {
        if (intensity == 0f) {
            toggleBeauty()
        } else {
            if (!isBeautyApplied()) {
                toggleBeauty()
            }
            arEffectHandler.applyBeautyIntensity(intensity)
        }
        if (!isGallerySession) storedBeautyIntensity = intensity
    }

    fun applyExposureAtPoint(xPosition: Float, yPosition: Float, width: Int, height: Int) {
        sdkManagerProvider.provide()
            .applyExposure(xPosition, yPosition, width, height, false)
    }

    fun applyLutEffect(colorEffect: ArEffect) {
        launchCoroutine {
            applyLutEffect(this@CameraViewModel, colorEffect)
        }
    }

    fun applyLutEffectIntensity(intensity: Float) {
        launchCoroutine {
            applyLutEffectIntensity(this@CameraViewModel, intensity)
        }
    }

    fun applyMaskEffect(arEffect: ArEffect) {
        launchCoroutine {
            applyMaskEffect(this@CameraViewModel, arEffect)
        }
    }

    fun applySelectedBackground(resource: SimpleGalleryResource, imageLoader: ImageLoader) {
        lastBackgroundResource = resource

        launchCoroutine {
            applySelectedBackground(this@CameraViewModel, resource, imageLoader)
        }
    }

    fun applyZoom(zoom: Int) {
        // Zoom is saved for restoreCameraSettings only outside gallery sessions, but it is always
        // sent to the manager.
        if (!isGallerySession) storedZoomValue = zoom
        sdkManagerProvider.provide().setZoom(zoom)
    }

    fun cancelLut() {
        launchCoroutine {
            cancelLut(this@CameraViewModel)
        }
    }

    fun cancelMask() {
        // Uses the scope's default dispatcher rather than the IO default of launchCoroutine; the
        // background returns to black only if it was changed.
        viewModelScope.launch {
            arEffectHandler.cancelMask()
            if (_backgroundColor.value != Color.BLACK) {
                _backgroundColor.postValue(Color.BLACK)
            }
        }
    }

    // Compares chunk progress with the storage-based limit computed by calculateAvailableDuration.
    fun checkRecordingLengthLimitReached(recordingLength: Int) =
        recordingLength >= recordingLengthLimit

    // Stops at the total cap or at the requested chunk length. For example, with 10000 available
    // at speed 1, progress of 9940 + 67 = 10007 reaches it; with a requested 5000, progress of
    // 5000 stops even when more time is left.
    fun checkRecordingTimeLimitReached(recordingTime: Int) =
        (recordingTime + recordingTimeAdditionalValue >= availableDurationMs) ||
            ((requestedRecordingDurationMs != 0L) && (recordingTime >= requestedRecordingDurationMs))

    fun clearLastSession() {
        launchCoroutine {
            clearLastSessionCoroutine()
        }
    }

    fun clearMusicTrack() {
        setActiveAudioTrack(null)
    }

    fun closeCamera() {
        // Stops the manager and marks the camera inactive; the opening flag is cleared because no
        // first frame will arrive.
        val sdkManager = sdkManagerProvider.provide()
        sdkManager.onStop()
        sdkManager.setCameraActive(false)
        _cameraOpening.value = false
    }

    fun containsChanges(): Boolean {
        return !videoRecordingTimeline.isEmpty()
    }

    fun deleteGalleryVideos(videoDetails: VideoDetails) {
        deleteRecording(videoDetails)
    }

    fun deleteRecordedVideos() {
        // Walks new chunks from the newest and removes each one only while it is the timeline's
        // last. For example, timeline [A, B, C] with previous [A] removes C and then B and keeps
        // A.
        newRecordedVideos.reversed().forEach { videoDetails ->
            if (videoRecordingTimeline.last() == videoDetails) {
                videoRecordingTimeline.removeLast()
                deleteRecording(videoDetails)
            }
        }
    }

    fun deleteRecording(videoDetails: VideoDetails) {
        launchCoroutine {
            deleteRecordingCoroutine(videoDetails)
        }
    }

    fun destroyCamera() {
        // Pairs with initCamera: it also removes the observeForever observer, which would
        // otherwise keep receiving layout changes.
        audioPlayer.release()
        sdkManagerProvider.provide().releaseSurface()
        pipLayoutSettingsData.removeObserver(pipLayoutSettingsInternalObserver)
    }

    internal fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String) {
        arEffectHandler.dispatchExternalAnalyticsMaskEvent(eventName, maskName)
    }

    fun downloadEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.downloadEffect(checkableArEffect, viewModelScope)
    }

    fun getMaskTouchListener(): View.OnTouchListener? {
        return sdkManagerProvider.provide().editorEffectPlayer.getOnTouchListener()
    }

    fun handleBeautification(intensity: Int) {
        SdkLogger.debug(TAG, "handleBeautification = $intensity")

        // Any beauty change clears the green-screen thumbnail selection first.
        checkableThumbsHolder.reset()

        // With intensity support the screen enters ApplyingBeauty, the green screen and mask are
        // turned off, and beauty is switched on for a non-zero intensity. Without it, beauty is
        // flipped and the controls return to Normal.
        if (supportsBeautyIntensity()) {
            handleState(CameraViewState.ApplyingBeauty())

            if (greenScreenAppliedData.value == true) {
                arEffectHandler.enableGreenScreen(false)
            }

            if (maskEffectAppliedData.value == true) {
                cancelMask()
            }

            if (intensity != 0 && !isBeautyApplied()) {
                toggleBeauty()
            }
        } else {
            toggleBeauty()
            resetState()
        }
    }

    fun handleBeautyMask(applied: Boolean) {
        // Applying is direct; removing goes through a coroutine.
        if (applied) {
            arEffectHandler.applyBeautyEffect()
        } else {
            launchCoroutine {
                handleBeautyMask()
            }
        }
    }

    fun handleGreenScreen() {
        val beautyEnabled = isBeautyApplied()
        SdkLogger.debug(TAG, "handleGreenScreen, beautyEnabled = $beautyEnabled")
        if (beautyEnabled) {
            arEffectHandler.enableBeautification(false)
        }
    }

    fun handleMediaData(hostFragment: WeakReference<Fragment>, intent: Intent, block: (List<Uri>?) -> Unit) {
        mediaContentProvider.handleResult(hostFragment, intent, block)
    }

    fun handlePipAction(action: PipLayoutAction) {
        // Only the checked entry gets the action applied; the new list triggers the internal
        // observer, which sends the updated composition to the manager.
        _pipLayoutSettingsData.value = pipLayoutSettingsData.value?.map { item ->
            if (item.checked) {
                val updatedSettings = item.data.handleAction(action)
                CheckableData(updatedSettings, true)
            } else item
        }
    }

    fun handleState(newState: CameraViewState) {
        SdkLogger.debug(TAG, "handleState = $newState")
        // For the listed states the overlay passed in is replaced by one built here from the
        // config; the timer states keep their timerEntry. The flashlight button appears only when
        // the back camera is active, and Normal also returns photo capture to Idle.
        val stateToSet = when (newState) {
            is CameraViewState.ToggleMasks -> {
                CameraViewState.ToggleMasks(
                    OverlayViewsStates(
                        showCameraInfo = cameraConfig.showCameraInfoAndPerformance,
                        switchCameraButton = cameraConfig.supportsSwitchFacing,
                        toggleFlashlightButton = cameraConfig.supportsFlashlight && _cameraFacing.value == CameraFacing.BACK,
                        timerPanelVisibility = View.INVISIBLE,
                        zoomPanelVisibility = View.INVISIBLE
                    )
                )
            }

            is CameraViewState.ToggleColorEffects -> {
                CameraViewState.ToggleColorEffects(
                    OverlayViewsStates(
                        showCameraInfo = cameraConfig.showCameraInfoAndPerformance,
                        switchCameraButton = cameraConfig.supportsSwitchFacing,
                        toggleFlashlightButton = cameraConfig.supportsFlashlight && _cameraFacing.value == CameraFacing.BACK,
                        timerPanelVisibility = View.INVISIBLE,
                        zoomPanelVisibility = View.INVISIBLE
                    )
                )
            }

            is CameraViewState.RecordingVideo -> {
                CameraViewState.RecordingVideo(
                    OverlayViewsStates(
                        controlPanel = true,
                        speedButtonVisibility = if (supportsAllRecordingMode) View.INVISIBLE else View.GONE,
                        showCameraInfo = cameraConfig.showCameraInfoAndPerformance,
                        timerPanelVisibility = View.VISIBLE
                    )
                )
            }

            is CameraViewState.RecordingWithTimerVideo -> {
                CameraViewState.RecordingWithTimerVideo(
                    newState.timerEntry,
                    OverlayViewsStates(
                        controlPanel = true,
                        speedButtonVisibility = if (supportsAllRecordingMode) View.INVISIBLE else View.GONE,
                        showCameraInfo = cameraConfig.showCameraInfoAndPerformance
                    )
                )
            }

            is CameraViewState.CapturingPhoto -> {
                CameraViewState.CapturingPhoto(
                    OverlayViewsStates(
                        controlPanel = true,
                        speedButtonVisibility = if (supportsAllRecordingMode) View.INVISIBLE else View.GONE,
                        showCameraInfo = cameraConfig.showCameraInfoAndPerformance,
                        timerPanelVisibility = View.VISIBLE
                    )
                )
            }

            is CameraViewState.CapturingWithTimerPhoto -> {
                CameraViewState.CapturingWithTimerPhoto(
                    newState.timerEntry,
                    OverlayViewsStates(
                        controlPanel = true,
                        speedButtonVisibility = if (supportsAllRecordingMode) View.INVISIBLE else View.GONE,
                        showCameraInfo = cameraConfig.showCameraInfoAndPerformance
                    )
                )
            }

            is CameraViewState.ApplyingBeauty -> {
                CameraViewState.ApplyingBeauty(
                    OverlayViewsStates(
                        showCameraInfo = cameraConfig.showCameraInfoAndPerformance,
                        switchCameraButton = cameraConfig.supportsSwitchFacing,
                        toggleFlashlightButton = cameraConfig.supportsFlashlight && _cameraFacing.value == CameraFacing.BACK,
                        timerPanelVisibility = View.INVISIBLE,
                        zoomPanelVisibility = View.INVISIBLE,
                        effectsPanel = false,
                        intensityPanelVisibility = true
                    )
                )
            }

            is CameraViewState.Normal -> {
                photoCapturingState = PhotoState.Idle
                newState
            }

            else -> newState
        }
        _cameraViewState.value = stateToSet
    }

    fun handleTrack(hostFragment: WeakReference<Fragment>, intent: Intent, block: (TrackData?) -> Unit) {
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    fun hasEnoughSpaceForRecording(): Boolean {
        // Strictly greater: storage for exactly one minimum chunk is not enough.
        return recordingLengthLimit > minRecordedChunkVideoDurationMs
    }

    // Registers the surface size listener before the manager gets the surface, then the draw size,
    // callback and facing, with BACK when none is set. observeForever delivers the current layout
    // list at once, so the initial composition is applied during this call.
    fun initCamera(surfaceView: SurfaceView) {
        getSurfaceSize(surfaceView)
        val sdkManager = sdkManagerProvider.provide()
        sdkManager.setSurfaceView(surfaceView)
        sdkManager.setHardwareClass(hardwareClassProvider.provideHardwareClass())
        sdkManager.setFpsMode(cameraConfig.cameraFpsMode)
        sdkManager.setDrawSize(drawSize)
        sdkManager.setCameraCallback(cameraCallback)
        sdkManager.setCameraFacing(cameraFacing.value ?: CameraFacing.BACK)
        sdkManager.setPipSourceParams(pipSourceParams?.params ?: PictureInPictureSourceParams.EMPTY)
        updateCurrentSession()
        pipLayoutSettingsData.observeForever(pipLayoutSettingsInternalObserver)
    }

    fun isNormalState(): Boolean {
        return _cameraViewState.value is CameraViewState.Normal
    }

    fun isOpenPipSettings(pipConfig: PipConfig?): Boolean {
        // Returns true only the first time picture-in-picture is applied and the config asks for
        // the settings; afterwards it is always false.
        if (pipApplied && pipConfig?.openPipSettings == true && pipSettingsWasNotOpened) {
            pipSettingsWasNotOpened = false
            return true
        }
        return false
    }

    fun isVideoRecordingAvailable(): Boolean {
        val length = videoRecordingTimeline.recordedDurationMs()
        // Room for one more minimum chunk is required. For example, with a cap of 30000 and a
        // minimum chunk of 1000, a recorded total of 29500 fails, since it is not below 29000, and
        // the no-time alert is raised.
        val timeAvailable = length < (maxRecordedTotalVideoDurationsMs - minRecordedChunkVideoDurationMs)
        val videoRecordingAvailable = timeAvailable && hasEnoughSpaceForRecording()
        if (!timeAvailable) {
            takePhotoAlertReason.value = Event(TakePhotoNoTimeException())
        } else if (!videoRecordingAvailable) {
            // Out of storage space: the no-space event, not the time alert.
            recordingLengthLimitReached.value = Event(Unit)
        }
        return videoRecordingAvailable
    }

    fun nextVideoTimeInterval() {
        // Cycles through videoDurations and saves the choice. A current value that is not in the
        // list gives index -1, so the next index is 0. For example, [15000, 30000, 60000] at 60000
        // wraps to 15000.
        if (cameraConfig.videoDurations.isNotEmpty()) {
            val currentIndex = cameraConfig.videoDurations.indexOf(_videoTimeIntervalValue.value)
            val nextIndex = (currentIndex + 1) % cameraConfig.videoDurations.size
            val nextTimeInterval = cameraConfig.videoDurations[nextIndex]
            cameraConfig.maxRecordedTotalVideoDurationMs = nextTimeInterval
            cameraSessionHelper.saveMaxCameraVideoDuration(nextTimeInterval)
            _videoTimeIntervalValue.value = nextTimeInterval
        } else SdkLogger.debug(TAG, "videoDurations is empty")
    }

    fun notifyVideoLengthChanged() {
        sdkManagerProvider.provide().setVideoLength(videoRecordingTimeline.recordedDurationMs())
    }

    public override fun onCleared() {
        // The effect handler and the manager provider are released before the base class finishes
        // clearing.
        arEffectHandler.release()
        sdkManagerProvider.clear()
        super.onCleared()
    }

    fun onCreate(hostFragment: WeakReference<Fragment>) {
        // Both content providers are bound to the host fragment before any request or result
        // handling uses them.
        mediaContentProvider.init(hostFragment)
        musicTrackProvider.init(hostFragment)
        arEffectHandler.prepareData(viewModelScope)
    }

    fun onEffectActivated(imageLoader: ImageLoader) {
        launchCoroutine {
            onEffectActivated(this@CameraViewModel, imageLoader)
        }
    }

    fun onGalleryPermissionsGranted() {
        (simpleMediaDataProvider as? MediaContentChangeListener)?.onMediaContentChanged()
    }

    fun openCamera(hasGalleryPermission: Boolean) {
        // The manager is started and activated before the camera opens.
        val sdkManager = sdkManagerProvider.provide()
        sdkManager.onStart()
        sdkManager.setCameraActive(true)
        sdkManager.openCamera()
        // update flashlight state
        if (_flashlightEnabled.value ?: false) {
            // Flashlight state survives close and reopen in LiveData, so it is applied to the
            // manager again here.
            sdkManager.setFlashlight(true)
        }

        // update last gallery resource
        if (hasGalleryPermission && supportsGallery) {
            loadLastGalleryResource()
        }

        // Stays true until onFirstFrameAcquired or closeCamera clears it.
        _cameraOpening.value = true
    }

    fun prepareMaskEffects() {
        // The old source is removed before it is added again, because MediatorLiveData.addSource
        // throws when the same source is added with a different observer.
        _checkableMasksData.value = emptyList()
        _checkableMasksData.removeSource(arEffectHandler.checkableArMasksData)
        val sortedMasksNames = arEffectHandler.getSortedMasksNames(LocalEffectFilter)

        _checkableMasksData.addSource(
            arEffectHandler.checkableArMasksData,
            ObserverAdapter { masks -> MaskEffectsSorter(_checkableMasksData, sortedMasksNames)(masks.orEmpty()) }
        )
    }

    fun processPhotoBuffer(photo: ByteBuffer, width: Int, height: Int) {
        launchCoroutine {
            processPhotoBuffer(width, height, photo, this@CameraViewModel)
        }
    }

    fun requestGreenScreenResources() {
        if (canApplyGreenScreen) {
            launchCoroutine {
                requestGreenScreenResources(this@CameraViewModel)
            }
        }
    }

    fun requestMediaData(context: Context, mode: OpenGalleryMode): ContentFeatureProvider.Result<List<Uri>>? {
        // NORMAL allows up to maxGalleryVideoSources items, GREEN_SCREEN allows one image, and
        // other modes send an empty bundle.
        val args = when (mode) {
            OpenGalleryMode.NORMAL -> ProvideMediaContentContract.createBundle(
                mode = mode,
                maxCount = maxGalleryVideoSources,
            )

            OpenGalleryMode.GREEN_SCREEN -> ProvideMediaContentContract.createBundle(
                mode = mode,
                types = listOf(MediaType.Image),
                maxCount = 1,
            )

            else -> bundleOf()
        }
        return mediaContentProvider.requestContent(context, args)
    }

    fun requestTrack(context: Context, lastTrackData: TrackData?): ContentFeatureProvider.Result<TrackData>? {
        // Once something is recorded, the track request is bounded by the recorded length; before
        // that, by the configured cap.
        val maxDuration = if (videoRecordingTimeline.recordedDurationMs() > 0) {
            videoRecordingTimeline.recordedDurationMs()
        } else {
            cameraConfig.maxRecordedTotalVideoDurationMs
        }
        val args = ProvideTrackContract.createBundle(
            type = TrackType.ALL,
            lastProvidedTrackData = lastTrackData,
            minDuration = minRecordedTotalVideoDurationsMs,
            videoDuration = maxDuration,
            fromPositionMs = 0L
        )
        return musicTrackProvider.requestContent(context, args)
    }

    fun resetCameraSettings() {
        // The mode is saved before being overwritten with the initial one, so
        // restoreCameraSettings can bring it back.
        _cameraRecordMode.value?.let { storedRecordMode = it.peekContent() }
        _cameraRecordMode.value = Event(getInitialRecordMode())

        CameraZoomHandler.reset()
        sdkManagerProvider.provide().setZoom(0)

        launchCoroutine {
            resetCameraSettings(this@CameraViewModel)
        }

        storedMicValue = muteMicEnabledValue
        _muteMicEnabled.value = false

        storedSpeedValue = _videoRecordSpeed.value ?: DEFAULT_CAMERA_SPEED
        _videoRecordSpeed.value = DEFAULT_CAMERA_SPEED

        // An unknown interval is saved as index 0. The reset takes videoDurations[0], so this call
        // needs a non-empty list.
        storedDurationIndexValue = cameraConfig.videoDurations.indexOf(_videoTimeIntervalValue.value)
            .takeIf { it >= 0 } ?: 0
        cameraConfig.videoDurations[0].let { duration ->
            cameraConfig.maxRecordedTotalVideoDurationMs = duration
            cameraSessionHelper.saveMaxCameraVideoDuration(duration)
            _videoTimeIntervalValue.value = duration
        }

        // Beauty is switched off only if it was on, and that fact is kept so restore applies it
        // again with the stored intensity.
        storedBeautyValue = isBeautyApplied()
        if (storedBeautyValue) {
            arEffectHandler.toggleBeautyEffect()
        }
    }

    fun resetState() {
        // Speed controls and the mute button depend on Video mode; speed controls are also hidden
        // with picture-in-picture. Undo and recorded-videos buttons need new chunks and
        // multi-record support, and the gallery button needs an empty timeline outside gallery
        // sessions.
        val speed = cameraConfig.supportsSpeedRecording && !pipApplied &&
            (_cameraRecordMode.value?.peekContent() == RecordMode.Video)
        val selectAudio = supportsAudioSelection
        val muteMic = cameraConfig.supportsMuteMic && (_cameraRecordMode.value?.peekContent() == RecordMode.Video)
        val pipButton = pipApplied
        val speedButtonVisibility = if (supportsAllRecordingMode) View.VISIBLE else View.GONE
        val showCameraInfo = cameraConfig.showCameraInfoAndPerformance
        val timerButtonVisibility = timerStateProvider.supportsTimer
        val switchCameraButtonVisibility = cameraConfig.supportsSwitchFacing
        val toggleFlashlightButtonVisibility =
            cameraConfig.supportsFlashlight && _cameraFacing.value == CameraFacing.BACK
        val beautyButtonVisibility = supportsBeautification && canApplyFarEffects
        val changeBackgroundButtonVisibility = canApplyGreenScreen
        val masksButtonVisibility = cameraConfig.supportsMasks && canApplyFarEffects
        val lutsButton = cameraConfig.supportsColorEffects
        val recordedVideos = newRecordedVideos.isNotEmpty() && cameraConfig.supportsMultiRecords
        val showGalleryButton = supportsGallery && videoRecordingTimeline.isEmpty() && !isGallerySession
        val undoInGallerySession = newRecordedVideos.isNotEmpty() && cameraConfig.supportsMultiRecords

        currentOverlayViewsStates = OverlayViewsStates(
            controlPanel = true,
            speedPanel = speed,
            selectAudioButton = selectAudio,
            muteMicButton = muteMic,
            picInPipButton = pipButton,
            speedButtonVisibility = speedButtonVisibility,
            showCameraInfo = showCameraInfo,
            timerButton = timerButtonVisibility,
            switchCameraButton = switchCameraButtonVisibility,
            toggleFlashlightButton = toggleFlashlightButtonVisibility,
            timerPanelVisibility = View.VISIBLE,
            beautyButton = beautyButtonVisibility,
            masksButton = masksButtonVisibility,
            changeBackgroundButton = changeBackgroundButtonVisibility,
            lutsButton = lutsButton,
            recordedVideosButton = recordedVideos,
            galleryButton = showGalleryButton,
            undoButton = undoInGallerySession,
            zoomPanelVisibility = View.VISIBLE
        )
        _cameraViewState.value = CameraViewState.Normal(currentOverlayViewsStates)

        // turn off timer for video or photo
        if (photoCapturingState == PhotoState.Countdown) {
            photoCapturingState = PhotoState.Idle
        }
        if (videoRecordingState == VideoRecordingState.Countdown) {
            videoRecordingState = VideoRecordingState.Idle
        }
    }

    fun restoreBeautyIntensity() {
        // Restores only when beauty is currently on.
        if (isBeautyApplied()) {
            arEffectHandler.restoreBeautyIntensity()
        }
    }

    fun restoreCameraSettings() {
        // Mirrors resetCameraSettings with the stored snapshot. The stored index defaults to 0, so
        // videoDurations must not be empty here either.
        arEffectHandler.restoreEffects()

        _cameraRecordMode.value = Event(storedRecordMode)

        CameraZoomHandler.setValue(storedZoomValue)
        sdkManagerProvider.provide().setZoom(storedZoomValue)

        _muteMicEnabled.value = storedMicValue
        _videoRecordSpeed.value = storedSpeedValue
        cameraConfig.videoDurations[storedDurationIndexValue].let { duration ->
            cameraConfig.maxRecordedTotalVideoDurationMs = duration
            cameraSessionHelper.saveMaxCameraVideoDuration(duration)
            _videoTimeIntervalValue.value = duration
        }

        if (storedBeautyValue) {
            applyBeautyIntensity(storedBeautyIntensity)
        }
    }

    fun selectPipSettings(settings: PipLayoutSettings) {
        val pipLayoutSettings = pipLayoutSettingsData.value ?: emptyList()
        val currentCheckedIndex = pipLayoutSettings.indexOfFirst { it.checked }
        // When the settings are not found this index is -1, which unchecks every layout.
        val newCheckedIndex = pipLayoutSettings.indexOfFirst { it.data == settings }

        // Re-selecting the checked layout does nothing, so the observer does not send the same
        // composition again.
        if (currentCheckedIndex != newCheckedIndex) {
            _pipLayoutSettingsData.value = getInitialPipLayoutSettings(newCheckedIndex)
        }
    }

    fun sendStartRecordingWithCountdown(totalRequestedDurationMs: Long) {
        recordMediaIfAllowed {
            // The target is relative to what is recorded; for example, a total of 15000 with 6000
            // recorded gives 9000. Only the countdown state is set here, and startVideoRecording
            // accepts Countdown to begin recording later.
            requestedRecordingDurationMs = totalRequestedDurationMs - videoRecordingTimeline.recordedDurationMs()
            if (_cameraRecordMode.value?.peekContent() == RecordMode.Photo) {
                if (isAvailableTakePhoto()) {
                    photoCapturingState = PhotoState.Countdown
                    timerIsUsed = true
                    handleState(CameraViewState.CapturingWithTimerPhoto(_timerStateData.value ?: TimerEntry(0L)))
                }
            } else if (isAvailableRecordVideo()) {
                videoRecordingState = VideoRecordingState.Countdown
                timerIsUsed = true
                handleState(CameraViewState.RecordingWithTimerVideo(_timerStateData.value ?: TimerEntry(0L)))
            }
        }
    }

    fun sessionSupportsGallery(sessionType: CameraSessionType): Boolean {
        return supportsGallery && sessionType != CameraSessionType.GALLERY_SESSION
    }

    fun setActiveAudioTrack(trackData: TrackData?) {
        launchCoroutine {
            setActiveAudioTrack(this@CameraViewModel, trackData)
        }
    }

    fun setCameraFacing(newFacing: CameraFacing) {
        cameraFacingManager.setLastFacing(newFacing)
        sdkManagerProvider.provide().setCameraFacing(newFacing)
        _cameraFacing.value = newFacing
    }

    fun setEnableFlashlight(enable: Boolean) {
        _flashlightEnabled.value = enable
        sdkManagerProvider.provide().setFlashlight(enable)
    }

    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.setLastLutEffect(checkableEffect)
    }

    fun setLastMaskEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.setLastMaskEffect(checkableArEffect)
    }

    fun setPreviouslyRecordedVideos() {
        previouslyRecordedVideos = if (isGallerySession) videoRecordingTimeline.list() else emptyList()
        resetState()
    }

    fun setRecordMode(recordMode: RecordMode) {
        _cameraRecordMode.value = Event(recordMode)
    }

    fun setSpeed(speed: Speed) {
        _videoRecordSpeed.value = speed
    }

    fun setTakenPicture(picture: Bitmap) {
        makeVideoFromBitmap(picture)
        takenPhotoData.value = Event(picture)
    }

    fun setTimerState(state: TimerEntry) {
        _timerStateData.value = state
    }

    fun setupSessionType(sessionType: CameraSessionType) {
        isGallerySession = sessionType == CameraSessionType.GALLERY_SESSION
    }

    fun startVideoRecording() {
        // Only StartPending or Countdown start recording; a tap in any other state is ignored.
        when (videoRecordingState) {
            is VideoRecordingState.StartPending, is VideoRecordingState.Countdown -> {
                _keepScreenOnData.value = Event(true)
                launchCoroutine {
                    SdkLogger.debug(TAG, "startVideoRecording")
                    startVideoRecordingCoroutine(this)
                }
                // Without capture, record with no audio; with music or picture-in-picture, capture
                // with the echo canceller; otherwise capture plainly. When supportsMuteMic is off
                // and a track is loaded, shouldCaptureAudio is false, so the result is NO_CAPTURE.
                val recordOptions = when {
                    !shouldCaptureAudio() -> RecordOptions.NO_CAPTURE
                    containsAudio() || pipApplied -> RecordOptions.CAPTURE_WITH_ECHO_CANCELER
                    else -> RecordOptions.CAPTURE
                }

                preparePipRecordingPlaybackVolume(recordOptions)

                sdkManagerProvider.provide().startRecording(
                    cameraSessionHelper.getCameraRecordingsStorage(),
                    generateRecordFileName(),
                    recordOptions,
                    videoRecordingSpeedValue.value,
                    false
                )
                // Set after the start call; onVideoRecordingFinished later returns the state to
                // Idle.
                videoRecordingState = VideoRecordingState.Recording
            }

            else -> Unit
        }
    }

    fun stopVideoRecording() {
        // Only an active recording moves to StopPending and actually stops the manager; any other
        // state, including a pending start, drops straight to Idle.
        if (videoRecordingState == VideoRecordingState.Recording) {
            videoRecordingState = VideoRecordingState.StopPending
            _keepScreenOnData.value = Event(false)
            sdkManagerProvider.provide().stopRecording()
            launchCoroutine {
                SdkLogger.debug(TAG, "stopVideoRecording")
                stopVideoRecordingCoroutine(this)
            }
            requestedRecordingDurationMs = 0L
        } else {
            videoRecordingState = VideoRecordingState.Idle
        }
    }

    fun supportsBeautyIntensity(): Boolean {
        return arEffectHandler.beautySupportsIntensity()
    }

    fun takePhoto() {
        // The result arrives asynchronously through onPictureTaken or onProcessCameraPhoto.
        photoCapturingState = PhotoState.Capture
        sdkManagerProvider.provide().takeScreenshot()
    }

    fun toggleCameraFacing() {
        // A missing facing is treated as FRONT before opposite() is applied.
        val newFacing = (cameraFacing.value ?: CameraFacing.FRONT).opposite()
        setCameraFacing(newFacing)
    }

    fun toggleEnableFlashlight() {
        setEnableFlashlight(!(_flashlightEnabled.value ?: false))
    }

    fun toggleEnableMicrophone() {
        // A missing value is treated as muted, so the first toggle unmutes.
        setMuteMic(!(_muteMicEnabled.value ?: true))
    }

    fun toggleGreenScreenResource(galleryResource: SimpleGalleryResource, imageLoader: ImageLoader) {
        launchCoroutine {
            toggleGreenScreenResourceCoroutine(this, galleryResource, imageLoader)
        }
    }

    fun toggleLastLutEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.toggleLastLutEffect(checkableEffect)
    }

    fun toggleLastMaskEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.toggleLastMaskEffect(checkableArEffect)
    }

    fun tryRecordVideo() {
        recordMediaIfAllowed {
            // Taps are ignored while a start or stop is pending. A countdown is cancelled, and an
            // Idle state with time and space moves to StartPending. During Recording,
            // isAvailableRecordVideo returns false, so the stop branch runs: a chunk shorter than
            // the minimum stops after the delay, otherwise it stops now.
            if (videoRecordingState !is VideoRecordingState.StartPending && videoRecordingState !is VideoRecordingState.StopPending) {
                if (videoRecordingState is VideoRecordingState.Countdown) {
                    videoRecordingState = VideoRecordingState.Idle
                    resetState()
                } else if (isAvailableRecordVideo()) {
                    videoRecordingState = VideoRecordingState.StartPending
                    timerIsUsed = false
                    handleState(CameraViewState.RecordingVideo())
                } else if (videoRecordingState is VideoRecordingState.Recording && !isStopRecordingDelayed) {
                    if (recordingLength < cameraConfig.minRecordedChunkVideoDurationMs) {
                        isStopRecordingDelayed = true
                        handler.removeCallbacks(delayedStopRecordingCallback)
                        val delayMs = getStopRecordingDelayMs(recordingLength)
                        handler.postDelayed(delayedStopRecordingCallback, delayMs)
                    } else {
                        handler.removeCallbacks(delayedStopRecordingCallback)
                        resetState()
                        stopVideoRecording()
                    }
                }
            }
        }
    }

    fun tryTakePhoto() {
        // A second tap during a photo countdown cancels it, since isAvailableTakePhoto is false
        // once the state has left Idle.
        recordMediaIfAllowed {
            if (isAvailableTakePhoto()) {
                photoCapturingState = PhotoState.Capture
                timerIsUsed = false
                handleState(CameraViewState.CapturingPhoto())
            } else if (photoCapturingState == PhotoState.Countdown) {
                photoCapturingState = PhotoState.Idle
                resetState()
            }
        }
    }

    fun updateCurrentSession() {
        launchCoroutine {
            updateCurrentSessionCoroutine(this)
        }
    }

    fun updateSelectedMusicTrack(trackData: TrackData?): Boolean {
        // Update audio player
        updateAudioPlayer(trackData)

        // The player is updated even for the same track, but the mic rule and the true result
        // apply only when the track actually changes; a new track mutes the mic only if the config
        // asks for that.
        if (selectedTrackData != trackData) {
            selectedTrackData = trackData
            val muteMic = muteMicConfig.muteWithAudioTrack && trackData != null
            setMuteMic(muteMic)
            return true
        }
        return false
    }

    fun validateGalleryResources(range: IntRange, imageLoader: ImageLoader) {
        // The previous pass is cancelled first, so scrolling quickly validates only the latest
        // visible range.
        validateResourcesJob?.cancel()
        validateResourcesJob = launchCoroutine(CoroutineDispatcherProvider.IO) {
            validateGalleryResourcesCoroutine(this, range, imageLoader)
        }
    }

    fun warnPremiumAudioQuality(): Boolean {
        // True when the mic is muted while a music track is selected.
        return muteMicEnabledValue && selectedTrackData != null
    }

    sealed class LastGalleryResourceResult {
        data class Content(val sourceUri: Uri) : LastGalleryResourceResult()
        object NotAvailable : LastGalleryResourceResult()
    }

    companion object {
        /**
         * Only 80% of the storage estimate in calculateAvailableDuration is used as the recording
         * limit.
         */
        private const val AVAILABLE_DURATION_MULTIPLIER = 0.8f
        const val DEFAULT_BEAUTY_INTENSITY = 0.75f
        const val HANDS_FREE_REQUESTED_POSITION_ACCURACY = 100
        private const val SIZE_OF_DEFAULT_VALIDATION_CHUNK = 16
        private const val TAG = "CameraViewModel"
        private val DEFAULT_CAMERA_SPEED = CameraSpeed.X1.speed
    }
}
