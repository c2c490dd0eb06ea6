/*
 * Runs the camera screen by connecting the shared camera view model to the preview surface, the
 * overlay view, the gesture layer and a set of dialogs. User input from overlay buttons, effect
 * lists and gestures goes to the view model. Results such as recorded clips, taken photos, errors
 * and view-state changes come back through LiveData observers registered in onViewCreated and
 * handleStateChanges, all tied to the view lifecycle. Host callbacks for navigation, permissions
 * and gallery results are looked up on the parent fragment or the context in onAttach and dropped
 * in onDetach. The camera opens in onResume once camera permission is granted and closes in
 * onPause, so the binding and overlay must already be set up by then.
 */
package com.fenriro.sdk.cameraui.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.TooltipCompat
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.cameraui.domain.BgEffectVideoException
import com.fenriro.sdk.cameraui.domain.CameraAlertType
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.cameraui.domain.ResetChangesAlert
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.alert.CameraResetGallerySessionDialogFragment
import com.fenriro.sdk.cameraui.ui.alert.ResetAlertType
import com.fenriro.sdk.cameraui.ui.pip.PipSettingsDialog
import com.fenriro.sdk.cameraui.ui.widget.CameraGesturesView
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.GreenScreenActionDataProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ScannerActionDataProvider
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.doOnTabSelected
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ext.isFileUrl
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.ui.ActiveAudioTrackObserver
import com.fenriro.sdk.core.ui.CameraPermissionRequestConsumer
import com.fenriro.sdk.core.ui.CameraPermissionRequestHandler
import com.fenriro.sdk.core.ui.CheckableArEffectsAdapter
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.GalleryPermissionRequestHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsForCamera
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.MessageFormat
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import com.fenriro.android.sdk.camera.CameraFacing

/**
 * Implements the timer, music, audio-track, permission, gallery-reset and green screen callback
 * interfaces, so the overlay and the child dialogs call back into this fragment rather than into
 * the view model directly.
 */
class CameraFragment : SdkBaseFragment(R.layout.fragment_camera),
    OnMusicTrackHandler,
    OnTimerButtonActionHandler, ActiveAudioTrackObserver, GalleryPermissionRequestConsumer,
    CameraPermissionRequestConsumer, CameraResetGallerySessionDialogFragment.Callback,
    GreenScreenDialog.Callback {

    /**
     * Resolved on first access with the activity's base context as its parameter, so it must not
     * be read before the fragment is attached (requireActivity throws).
     */
    private val imageLoader: ImageLoader by lazy(InjectImageLoader(this, null) {
        parametersOf(requireActivity().baseContext)
    })

    /**
     * Built on first access with two parameters: PiP source params wrapping pipConfig's video, or
     * PictureInPictureSourceParams.EMPTY when no PiP config was passed, and the EXTRA_BUNDLE
     * extras, or a new empty Bundle. LazyThreadSafetyMode.NONE adds no locking, so this must only
     * be read on the main thread, and the first read needs the arguments to be set because
     * requireArguments throws otherwise.
     */
    internal val cameraViewModel by lazy(LazyThreadSafetyMode.NONE, SharedViewModelProvider(this, null, RequireActivityProvider(this), null) {
        parametersOf(
            pipConfig?.let { pictureInPictureConfig ->
                PictureInPictureSourceParams(
                    pictureInPictureConfig.video
                )
            } ?: PictureInPictureSourceParams.EMPTY,
            requireArguments().getBundle(EXTRA_BUNDLE) ?: Bundle()
        )
    })

    /**
     * Each formatter is looked up under its own qualifier, so the three are separate instances;
     * the timeline and gallery formatters are handed to the overlay in initOverlay.
     */
    private val timelineDurationFormatter: DurationFormatter by lazy(InjectDurationFormatter(this, named("cameraTimelineDurationFormatter"), null))
    private val durationFormatter: DurationFormatter by lazy(InjectDurationFormatter(this, named("galleryDurationFormatter"), null))
    internal val videoTimeIntervalFormatter: DurationFormatter by lazy(InjectDurationFormatter(this, named("videoTimeIntervalFormatter"), null))

    /**
     * Consulted by shouldGoToTrimmer; moveNextScreen leaves a regular session on this screen when
     * it returns false.
     */
    private val navigationToTrimHandler: MediaNavigationProcessor by lazy(InjectMediaNavigationProcessor(this, null, null))

    /**
     * Copies the current screen size params with only their first property replaced by the top
     * system window inset, and stores the copy back in the view model; the other values keep what
     * was there before.
     */
    override val onApplyInsets: (WindowInsets) -> Unit = { windowInsets: WindowInsets ->
        cameraViewModel.setScreenSizeParams(
            cameraViewModel.getScreenSizeParams().copy(
                windowInsets.systemWindowInsetTop
            )
        )
    }

    /**
     * Every child of the parent layout gets insets except the full-screen surface, the overlay
     * container and the wait dialog; the overlay's timeline recorder view is added explicitly,
     * since it sits inside the excluded overlay.
     */
    override fun getViewsToApplyInsets(): Sequence<View> =
        binding.cameraParentView.children
            .filterNot { it == binding.surfaceView || it == binding.cameraOverlayView || it == binding.cameraWaitDialog }
            .plus(binding.cameraOverlayView.getCameraOverlayBinding().cameraOverlayTimeLineRecorderView)

    /**
     * Remembers why the gallery was requested. onGalleryPermissionsGranted reads it after a
     * permission round trip, and openGallery passes it on with the picked media, so it must be set
     * before the gallery or the permission request is launched.
     */
    private var openGalleryMode: OpenGalleryMode = OpenGalleryMode.NORMAL

    /**
     * Set only through setMasksVisible; while true, single taps are sent to the mask's touch
     * listener instead of setting exposure.
     */
    private var isMasksVisible: Boolean = false

    /**
     * Receives the media picked in the gallery.
     */
    private var galleryResultHandler: OnGalleryResultHandler? = null

    /**
     * Copied from the active effect's usesTouches flag in prepareUiForArEffect; like
     * isMasksVisible, it sends taps to the effect instead of to exposure.
     */
    private var touchableEffectApplied: Boolean = false
    /**
     * Its view is added to the parent layout in onResume and removed again in onPause, and
     * playExposureAnimation moves it to the tap point.
     */
    private val animationExposureProvider: CameraExposureAnimationProvider by lazy(InjectCameraExposureAnimationProvider(this, null, null))

    /**
     * Callback for global actions in camera screen.
     */
    private var actionCallback: OnActionCallback? = null

    /**
     * Implemented by the parent fragment or the activity, which onAttach checks in that order. It
     * also carries the gallery and camera permission request entry points through its parent
     * interfaces.
     */
    interface OnActionCallback : GalleryPermissionRequestHandler, CameraPermissionRequestHandler {
        fun cameraKeepScreenOn(keep: Boolean)

        fun onCameraOpening(opening: Boolean)

        fun onCameraOverlayReady()

        // Call trimmer screen
        fun onCameraOpenTrimmer(videos: List<VideoDetails>, trackData: TrackData?)

        // Call editor screen
        fun onCameraOpenEditor(videos: List<VideoDetails>, trackData: TrackData?)

        // Call text on mask screen
        fun onCameraOpenTextOnMask()

        /**
         * Used only in a gallery session, where moveNextScreen hands back just the clips recorded
         * in this visit instead of opening the trimmer or the editor.
         */
        fun onCameraAddNewSources(videos: List<VideoDetails>)
    }

    // @formatter:off
    private val overlayViewCallback = object : CameraOverlayView.OnActionCallback {
        // Capture runs only while the fragment is at least RESUMED; onPause closes the camera, so
        // a late overlay callback after pausing is dropped.
        override fun onTakePhoto() {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                cameraViewModel.takePhoto()
            }
        }

        // The overlay's record button asks the view model to try recording; actual start arrives
        // later through onStartRecording.
        override fun onVideoRecordingClick() {
            cameraViewModel.tryRecordVideo()
        }

        // Photo mode counterpart of onVideoRecordingClick; the captured bitmap comes back through
        // getTakenPhotoData in handleStateChanges.
        override fun onPhotoCapturingClick() {
            cameraViewModel.tryTakePhoto()
        }

        override fun onZoomChangedCallback(zoom: Int) {
            cameraViewModel.applyZoom(zoom)
        }

        // An IOException from starting the recorder is only logged here, and nothing else on this
        // screen is told that recording did not begin.
        override fun onStartRecording() {
            try {
                cameraViewModel.startVideoRecording()
            } catch (e: IOException) {
                SdkLogger.warning(TAG,"Cannot record video", e)
            }
        }

        // The image loader is passed along so the view model can load the chosen picture or video
        // frame for the background.
        override fun onApplySelectedBackground(galleryResource: SimpleGalleryResource) {
            cameraViewModel.applySelectedBackground(galleryResource, imageLoader)
        }

        // When the timer countdown ends, the view model switches to a fresh RecordingVideo state,
        // which the cameraViewState observer then forwards to the overlay.
        override fun onFinishVideoCountdown() {
            cameraViewModel.handleState(CameraViewState.RecordingVideo())
        }

        // The new speed is stored before resetState, so whatever the reset shows already reflects
        // the chosen speed.
        override fun onSpeedChanged(cameraSpeed: CameraSpeed) {
            cameraViewModel.setSpeed(cameraSpeed.speed)
            resetState()
        }

        override fun onLutIntensityChanged(intensity: Float) {
            cameraViewModel.applyLutEffectIntensity(intensity)
        }

        override fun onBeautyIntensityChanged(intensity: Float) {
            cameraViewModel.applyBeautyIntensity(intensity)
        }

        // Uses the same isPrepared check as moveNextScreen, so the overlay's next button offers to
        // go on exactly when moving on would not show the too-short message.
        override fun isNextAvailable(): Boolean =
            cameraViewModel.getVideoRecordingTimeline().isPrepared()

        // Remaining recordable time; the length observer in onViewCreated subtracts the recorded
        // length from this same value for the remaining-time display.
        override fun getAvailableDurationMs(): Long =
            cameraViewModel.getAvailableDurationMs()

        // Total duration cap, also the basis of the timeline mode built in defineTimelineMode.
        override fun getMaxDurationMs(): Long =
            cameraViewModel.getMaxRecordedTotalVideoDurationsMs()

        // Minimum length of one clip; handleMusicTrack also validates a picked track against this
        // value.
        override fun getMinChunkDurationMs(): Long =
            cameraViewModel.getMinRecordedChunkVideoDurationMs()
    }
    // @formatter:on

    // Effect type ids: 1000 - color effect (LUT), 1001 - mask
    // @formatter:off
    private val checkedEffectActionCallback =
        object : CheckableArEffectsAdapter.ActionCallback {
            // Marks the item as downloading and cancels any active mask first, even when a LUT is
            // being fetched. It then remembers the item as the last LUT or mask by its type id, so
            // toggleLast* can refer to it once it is ready, and starts the download.
            override fun onStartDownloading(
                checkableEffect: CheckableArEffect,
                position: Int
            ) {
                checkableEffect.isDownloading = true
                cameraViewModel.cancelMask()
                when (checkableEffect.arEffect.typeId) {
                    1000 -> cameraViewModel.setLastLutEffect(checkableEffect)
                    1001 -> cameraViewModel.setLastMaskEffect(checkableEffect)
                }
                cameraViewModel.downloadEffect(checkableEffect)
            }

            // A checked item is the one currently applied, so tapping it again cancels it and
            // tapping an unchecked one applies it. Analytics are sent for masks only, and
            // mask_applied also needs a non-empty name. Example: tapping an unchecked mask named
            // "cat" calls applyMaskEffect and dispatches mask_applied with "cat"; tapping it again
            // cancels by the overlay's current type id and dispatches mask_canceled. In both cases
            // the last-effect record for that type is toggled afterwards.
            override fun onEffectSelected(checkableEffect: CheckableArEffect) {
                val name = checkableEffect.arEffect.name
                if (!checkableEffect.checked) {
                    this@CameraFragment.onEffectSelected(checkableEffect.arEffect)
                    if (name.isNotEmpty() && checkableEffect.arEffect.typeId == 1001) {
                        cameraViewModel.dispatchExternalAnalyticsMaskEvent(
                            "mask_applied",
                            name
                        )
                    }
                } else {
                    onCancelEffect()
                    if (checkableEffect.arEffect.typeId == 1001) {
                        cameraViewModel.dispatchExternalAnalyticsMaskEvent(
                            "mask_canceled",
                            name
                        )
                    }
                }
                when (checkableEffect.arEffect.typeId) {
                    1000 -> cameraViewModel.toggleLastLutEffect(checkableEffect)
                    1001 -> cameraViewModel.toggleLastMaskEffect(checkableEffect)
                }
            }

            override fun onCancelDownloading(checkableEffect: CheckableArEffect) {}
        }
    // @formatter:on

    private fun playExposureAnimation(xPosition: Float, yPosition: Float) {
        // The previous animation is cancelled first, so rapid taps restart it at the new spot. The
        // indicator is centred on the tap by shifting it half its measured width on both axes:
        // with a measured width of 120 and a tap at (300, 500), the view is placed at (240, 440).
        // Nothing happens when the fragment has no context.
        context?.let {
            val view = animationExposureProvider.provideView(it)
            animationExposureProvider.apply {
                animateCancelExposure()
                val margin = (view.measuredWidth / 2).toFloat()
                view.x = xPosition - margin
                view.y = yPosition - margin
                animateStartExposure()
            }
        }
    }

    // @formatter:off
    private val cameraGestureCallback = object : CameraGesturesView.CameraGestureCallback {
        // Taps are ignored unless the fragment is resumed. With the mask panel open or a
        // touch-driven effect applied, the raw event goes to the mask touch listener with the
        // surface as its view, and nothing happens when no listener exists. Otherwise the exposure
        // indicator animates and the tap point is sent with the surface's width and height.
        override fun onSingleTapConfirmed(
            event: MotionEvent,
            xPosition: Float,
            yPosition: Float
        ) {
            if (!isResumed) return
            with(binding) {
                if (isMasksVisible || touchableEffectApplied) {
                    val maskTouchListener = cameraViewModel.getMaskTouchListener()
                    maskTouchListener?.onTouch(surfaceView, event)
                } else {
                    playExposureAnimation(xPosition, yPosition)
                    cameraViewModel.applyExposureAtPoint(
                        xPosition,
                        yPosition,
                        surfaceView.width,
                        surfaceView.height
                    )
                }
            }
        }

        // A double tap, when the config allows it, clicks the overlay's switch button, so whatever
        // click handling initOverlay attached to that button runs instead of a second
        // facing-toggle path.
        override fun onSwitchFacing() {
            if (cameraViewModel.getCameraConfig().switchFacingOnDoubleTap) {
                binding.cameraOverlayView
                    .getCameraOverlayBinding().cameraOverlaySwitchBtn.performClick()
            }
        }

        // Pinch zoom from the gesture layer takes the same route as the overlay's zoom control.
        override fun onZoomChangedCallback(zoom: Int) {
            cameraViewModel.applyZoom(zoom)
        }
    }
    // @formatter:on
    private val sessionType: CameraSessionType by lazy(LazyThreadSafetyMode.NONE) {
        // Read once from the arguments; the cast throws if the key is absent. newInstance sets it
        // with NEW_SESSION by default, so fragments created there have it.
        requireArguments().getSerializable(EXTRA_SESSION_TYPE) as CameraSessionType
    }
    private val pipConfig: PipConfig? by lazy(LazyThreadSafetyMode.NONE) {
        // Null when no PiP config was passed; the view model parameters fall back to EMPTY in that
        // case, and isOpenPipSettings receives it in initOverlay.
        requireArguments().getParcelable(EXTRA_PICTURE_IN_PICTURE_CONFIG)
    }

    /**
     * Assigned by defineTimelineMode, which onViewCreated calls before initOverlay reads it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var timeLineMode: TimeLineRecorderView.TimeLineMode

    /**
     * View binding for fragment_camera; it is only valid while the view exists, which is why the
     * observers that touch it use viewLifecycleOwner.
     */
    val binding by viewBinding(FragmentCameraBindingFactory())

    /**
     * Registered in onAttach with this fragment as lifecycle owner, so the dispatcher drops it
     * when the fragment is destroyed. finishInternal disables it when closing so that later back
     * presses reach other handlers.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!handleBackPressed()) {
                finishInternal()
            }
        }
    }

    /**
     * For both callbacks the parent fragment wins over the context, which is usually the host
     * activity. When neither implements the interface, the field stays null and an error is
     * logged, with a separate message when there is no context yet.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        actionCallback = if (parentFragment is OnActionCallback) {
            parentFragment as OnActionCallback
        } else if (getContext() is OnActionCallback) {
            getContext() as OnActionCallback
        } else {
            if (getContext() == null) {
                SdkLogger.error(
                    this::class.java.simpleName,
                    "Fragment not attached to host"
                )
            } else {
                SdkLogger.error(
                    this::class.java.simpleName,
                    "Can not get " + OnActionCallback::class.java.simpleName + " callback"
                )
            }
            null
        }
        galleryResultHandler = if (parentFragment is OnGalleryResultHandler) {
            parentFragment as OnGalleryResultHandler
        } else if (getContext() is OnGalleryResultHandler) {
            getContext() as OnGalleryResultHandler
        } else {
            if (getContext() == null) {
                SdkLogger.error(
                    this::class.java.simpleName,
                    "Fragment not attached to host"
                )
            } else {
                SdkLogger.error(
                    this::class.java.simpleName,
                    "Can not get " + OnGalleryResultHandler::class.java.simpleName + " callback"
                )
            }
            null
        }
        // Hooks system back presses into handleBackPressed for as long as this fragment is alive.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * Drops the host references so the detached fragment does not keep them; all later uses of
     * both fields are null-safe.
     */
    override fun onDetach() {
        super.onDetach()
        actionCallback = null
        galleryResultHandler = null
    }

    /**
     * The order matters here: the timeline mode is computed before initOverlay reads it, and the
     * camera is bound to the surface before the overlay and observers are wired. Every observer
     * uses viewLifecycleOwner, so it stops with the view and is registered again when the view is
     * recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG,"CameraFragment - onViewCreated")
        defineTimelineMode()
        with(binding) {
            // With aspect fit, the surface's dimension ratio is constrained to 9:16 by cloning the
            // current constraints, changing only that ratio and applying them back; for example, a
            // 1080-pixel-wide surface gets a height of 1920.
            if (cameraViewModel.getCameraConfig().supportsPreviewAspectFit) {
                ConstraintSet().apply {
                    clone(cameraParentView)
                    setDimensionRatio(surfaceView.id, "9:16")
                    applyTo(cameraParentView)
                }
            }
            // The surface is handed to the camera here, while onResume opens the camera and
            // onDestroyView destroys it.
            cameraViewModel.initCamera(surfaceView)
            initOverlay()
            cameraOverlayView.setCheckedEffectActionCallback(checkedEffectActionCallback)
            // The latest gallery item lookup decides whether the gallery button shows a thumbnail
            // or the empty icon; see handleGalleryResourceResult.
            cameraViewModel.getLastGalleryResourceData()
                .observe(
                    viewLifecycleOwner,
                    Observer { event: Event<CameraViewModel.LastGalleryResourceResult>? ->
                        event?.getContentIfNotHandled()?.let { handleGalleryResourceResult(it) }
                    }
                )
            // A session update rebuilds the timeline from scratch through updateSession.
            cameraViewModel.getCurrentSessionData()
                .observe(
                    viewLifecycleOwner,
                    Observer { event: Event<Session>? ->
                        event?.getContentIfNotHandled()?.let { updateSession(it) }
                    }
                )
            // Photo alert reasons and error toasts go to two observer classes built around the
            // binding and this fragment, which decide how each exception is shown.
            cameraViewModel.getTakePhotoAlertReason()
                .observe(
                    viewLifecycleOwner,
                    Observer { event: Event<Exception>? ->
                        CameraExceptionObserver<Unit>(binding, this@CameraFragment).onChanged(event)
                    }
                )
            // The active audio track drives the overlay's track label and, through
            // setCameraMusicTrack, may recompute the timeline mode.
            cameraViewModel.getActiveAudioTrack()
                .observe(
                    viewLifecycleOwner,
                    Observer { trackData: TrackData? -> setCameraMusicTrack(trackData) }
                )
            cameraViewModel.getErrorToastData()
                .observe(
                    viewLifecycleOwner,
                    Observer { event: Event<Exception>? ->
                        CameraExceptionObserverAlt<Unit>(binding, this@CameraFragment).onChanged(event)
                    }
                )
            // Only a true value shows the headphones warning; false is ignored.
            cameraViewModel.getShowPipHeadphonesAlertData()
                .observe(
                    viewLifecycleOwner,
                    Observer { event: Event<Boolean>? ->
                        event?.getContentIfNotHandled()?.let {
                            if (it) showWarnAlert(CameraAlertType.PIP_USE_HEADPHONES)
                        }
                    }
                )
            // The durations of the finished recording are handed to an observer built around the
            // binding.
            cameraViewModel.getCameraRecordingFinishedData()
                .observe(
                    viewLifecycleOwner,
                    Observer { event: Event<List<Long>>? ->
                        RecordingFinishedObserver<Unit>(binding).onChanged(event)
                    }
                )
            // The context goes in a WeakReference, so the dialog provider does not keep the
            // fragment's context alive; the three fixed handlers decide what each button does.
            cameraViewModel.getRecordingWithoutMaskError()
                .observe(
                    viewLifecycleOwner,
                    Observer { event: Event<Unit>? ->
                        event?.getContentIfNotHandled()?.let {
                            cameraViewModel.getConfirmationDialogProvider().show(
                                WeakReference(context),
                                childFragmentManager,
                                CameraAlertType.USE_MASK_TO_RECORD_VIDEO,
                                false,
                                UseMaskAlertDoOnPositive, UseMaskAlertDoOnNegative, UseMaskAlertDoOnBack
                            )
                        }
                    }
                )

            // Render FPS, camera FPS, debug text and capture info each go to a small consumer
            // built around the binding; they only update on-screen readouts.
            cameraViewModel.getRenderFpsData().nonNull().observe(viewLifecycleOwner) { fps ->
                FpsConsumer(binding)(fps)
            }
            cameraViewModel.getVideoTimeIntervalValue().nonNull().observe(
                viewLifecycleOwner
            ) { interval ->
                TimeIntervalHandler(binding, this@CameraFragment)(interval)
            }
            cameraViewModel.getCameraFpsData().nonNull().observe(viewLifecycleOwner) { fps ->
                FpsHandler(binding)(fps)
            }
            cameraViewModel.getDebugMessageInfoData().nonNull().observe(
                viewLifecycleOwner
            ) { info ->
                DebugInfoTextHandler(binding)(info)
            }
            cameraViewModel.getCaptureInfoData().nonNull().observe(viewLifecycleOwner) { info ->
                ExposureInfoConsumer(binding)(info)
            }
            // After the overlay shows the new recording state, the timer state is seeded again
            // from the timer button; a null initial state leaves the stored timer state unchanged.
            cameraViewModel.getVideoRecordingChangedData().nonNull().observe(
                viewLifecycleOwner
            ) {
                RecordingStateConsumer(binding)(it)
                val state = cameraViewModel.getTimerStateProvider()
                    .getInitialState(cameraOverlayView.getCameraOverlayBinding().cameraOverlayTimerBtn)
                if (state != null) {
                    cameraViewModel.setTimerState(state)
                }
            }
            // PiP mic interaction is allowed only while nothing is recorded (length 0). The
            // remaining time is the available duration minus the recorded length: with 60000 ms
            // available and 15000 ms recorded, the listener gets 45000.
            cameraViewModel.getVideoRecordingLengthData().nonNull().observe(
                viewLifecycleOwner
            ) { recordedLengthMs ->
                handleMicInteractions(allowInPIP = recordedLengthMs == 0)
                SdkLogger.debug(TAG,"recordedLength: $recordedLengthMs")
                cameraOverlayView.getRemainingTimeListener()
                    .invoke(cameraViewModel.getAvailableDurationMs() - recordedLengthMs)
                cameraOverlayView.setVideoRecordingProgress(recordedLengthMs)
            }
            // Record mode changes reach the overlay through an observer built around the binding.
            cameraViewModel.getCameraRecordMode()
                .observe(
                    viewLifecycleOwner,
                    Observer { event: Event<RecordMode>? ->
                        RecordModeObserver<Unit>(binding).onChanged(event)
                    }
                )
            // A mask that takes text opens the text editor for it
            cameraViewModel.arEffectHandler.maskSupportTextData.observe(viewLifecycleOwner) { event ->
                if (event.contentIfNotHandled == true) actionCallback?.onCameraOpenTextOnMask()
            }
            // Each newly active effect first adjusts the UI (touch routing, front camera for green
            // screen), then lets the view model finish activation with the image loader.
            cameraViewModel.getArEffectActionProvider().nonNull().observe(
                viewLifecycleOwner
            ) { providerData: EffectPlayerActionDataProvider ->
                prepareUiForArEffect(providerData)
                cameraViewModel.onEffectActivated(imageLoader)
            }
            // Thumbnails are delivered only when the green screen dialog is currently attached
            // under its tag; otherwise they are dropped.
            cameraViewModel.getGalleryThumbs().nonNull().observe(
                viewLifecycleOwner
            ) { checkableSimpleGalleryResources: List<CheckableSimpleGalleryResource> ->
                getGreenScreenDialog()?.setMediaResources(checkableSimpleGalleryResources)
            }
            // Reaching the recording length limit is reported through an observer built around the
            // binding.
            cameraViewModel.getRecordingLengthLimitReached()
                .observe(
                    viewLifecycleOwner,
                    Observer { event: Event<Unit>? ->
                        NoSpaceRecordingObserver<Unit>(binding).onChanged(event)
                    }
                )
            // Keep-screen-on is decided by the host through the action callback, not by this
            // fragment's window.
            cameraViewModel.getKeepScreenOnData().observe(
                viewLifecycleOwner,
                Observer { event: Event<Boolean>? ->
                    event?.getContentIfNotHandled()?.let { keepScreenOn ->
                        actionCallback?.cameraKeepScreenOn(keepScreenOn)
                    }
                }
            )
            // Camera errors are handled by an observer built around the binding.
            cameraViewModel.getCameraError()
                .observe(
                    viewLifecycleOwner,
                    Observer { event: Event<Throwable>? ->
                        CameraErrorObserver<Unit>(binding).onChanged(event)
                    }
                )
        }
        // State observers are registered after the view setup above, so the overlay they update is
        // already configured.
        handleStateChanges()
        // Only a restored session picks up the audio track passed in the arguments; other session
        // types leave the music untouched here.
        when (sessionType) {
            CameraSessionType.RESTORED_SESSION -> handleMusicTrack(
                requireArguments().getParcelable(
                    EXTRA_AUDIO_TRACK_DATA
                )
            )

            else -> Unit
        }
        // The overlay's speed control is set from the view model's stored speed, so it matches
        // after the view is recreated.
        binding.cameraOverlayView
            .setSpeed(CameraSpeed.fromSpeed(cameraViewModel.getVideoRecordingSpeedValue()))
        binding.cameraOverlayView.setCameraGestureCallback(cameraGestureCallback)
        // The host is told whether the camera is opening, for example to show its own progress UI.
        cameraViewModel.cameraOpening.observe(viewLifecycleOwner) {
            actionCallback?.onCameraOpening(it)
        }
        cameraViewModel.backgroundColor.observe(viewLifecycleOwner) {
            binding.cameraParentView.setBackgroundColor(it)
        }
        // Called last, so the host is told the overlay is ready only after every control and
        // observer is wired.
        actionCallback?.onCameraOverlayReady()
    }

    /**
     * Prepare ui as a consequence of selecting new AR effect
     */
    private fun prepareUiForArEffect(actionProvider: EffectPlayerActionDataProvider) {
        // The touch flag sets how onSingleTapConfirmed routes taps for as long as this effect
        // stays active.
        touchableEffectApplied = actionProvider.effectInfo.usesTouches
        if (actionProvider is GreenScreenActionDataProvider) { // We need switch to front camera in green screen mode
            cameraViewModel.setCameraFacing(CameraFacing.FRONT)
        }
    }

    private fun getMessage(exception: Exception): String {
        if (exception.isNetworkUnavailableError()) {
            return getString(com.fenriro.sdk.arcloud.R.string.exception_msg_network_unavailable)
        }
        return when (exception) {
            is UnpackFileException, is EffectNotFoundException ->
                getString(com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_found)

            is NotEnoughDiskSpaceException ->
                getString(com.fenriro.sdk.arcloud.R.string.exception_msg_no_space_left)

            is MaskNotFoundException ->
                getString(com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_available)

            is EffectsServerException ->
                getString(com.fenriro.sdk.arcloud.R.string.exception_msg_server_is_not_available)

            is TakePhotoNoSpaceException ->
                getString(com.fenriro.sdk.core.ui.R.string.err_no_space_left)

            is TakePhotoNoTimeException ->
                getString(
                    R.string.err_no_time_left,
                    TimeUnit.MILLISECONDS.toSeconds(
                        cameraViewModel.getMaxRecordedTotalVideoDurationsMs()
                    ).toFloat()
                )

            is BgEffectVideoException ->
                getString(R.string.background_effect_unsupported_video)

            else -> exception.message
                ?: getString(com.fenriro.sdk.arcloud.R.string.exception_msg_unknown_error)
        }
    }

    // @formatter:off
    private fun showDiscardAllChangesDialog() {
        // Confirming closes the screen; start over clears the session but keeps the screen and
        // leaves the back callback enabled.
        showConfirmationDialogInternal(
            alertType = ResetChangesAlert,
            positiveBlock = { finishInternal(close = true) },
            startOverBlock = { finishInternal(close = false) },
        )
    }
    // @formatter:on

    private fun showConfirmationDialogInternal(
        alertType: ResetAlertType,
        canceledOnTouchOutside: Boolean = false,
        positiveBlock: () -> Unit = DefaultPositiveBlock,
        startOverBlock: () -> Unit = DefaultStartOverBlock,
        negativeBlock: () -> Unit = DefaultNegativeBlock,
        doOnBack: () -> Unit = DefaultDoOnBack
    ) {
        // The provider takes startOverBlock before positiveBlock, the reverse of this method's
        // parameter order, so the named arguments here must be kept matched to the provider's
        // order.
        cameraViewModel.getResetDialogProvider().show(
            childFragmentManager,
            alertType,
            canceledOnTouchOutside,
            startOverBlock,
            positiveBlock,
            negativeBlock,
            doOnBack
        )
    }

    /**
     * Shows color effects or masks in the overlay.
     *
     * @param effectType mask or lut
     */
    private fun showEffects(effectType: Int, state: CameraViewState) {
        // Old effects are cleared first. The state is applied at once and again each time the list
        // arrives while it is still the screen's state: a list posted after the panel closed (by
        // beauty or the green screen) must not open it again.
        with(binding) {
            cameraOverlayView.clearEffects()
            when (effectType) {
                // Each call adds another observer for its own state object, and the !== identity
                // check makes older observers skip their work once a newer state instance is
                // current. Example: after opening LUTs and then masks, the LUT observer sees the
                // ToggleMasks instance and returns. Masks are prepared through the view model
                // before their list is observed.
                1000 -> cameraViewModel.getCheckableLutsData().nonNull()
                    .observe(viewLifecycleOwner) { checkableArEffects: List<CheckableArEffect> ->
                        if (cameraViewModel.cameraViewState.value !== state) return@observe
                        EffectsLutsListener(binding, state)(checkableArEffects)
                        cameraOverlayView.setCameraViewState(state)
                    }

                1001 -> {
                    cameraViewModel.prepareMaskEffects()
                    cameraViewModel.getCheckableMasksData().nonNull()
                        .observe(viewLifecycleOwner) { checkableArEffects: List<CheckableArEffect> ->
                            if (cameraViewModel.cameraViewState.value !== state) return@observe
                            EffectsArListener(binding, state)(checkableArEffects)
                            cameraOverlayView.setCameraViewState(state)
                        }
                }
            }
            // The state is pushed at once, so the panel opens before any list arrives.
            cameraOverlayView.setCameraViewState(state)
        }
    }

    /**
     * A gallery session resets the camera settings, which onDestroyView restores. Other sessions
     * pass the view model a weak reference to this fragment, so it does not hold the fragment
     * strongly. The session type is set again in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkLogger.debug(TAG,"CameraFragment - onCreate")
        if (sessionType == CameraSessionType.GALLERY_SESSION) {
            cameraViewModel.resetCameraSettings()
        } else {
            cameraViewModel.onCreate(WeakReference<Fragment>(this))
        }
        cameraViewModel.setupSessionType(sessionType)
        cameraViewModel.setPreviouslyRecordedVideos()
    }

    /**
     * The timeline and the overlay's recorded entries are cleared first, so a repeated session
     * event rebuilds them instead of duplicating clips. Gallery sessions do not restore clips.
     * Beautification is re-applied from the current value, or false when none has been posted.
     */
    private fun updateSession(sessionOrigin: Session) {
        var currentSession = sessionOrigin
        cameraViewModel.getVideoRecordingTimeline().clear()
        binding.cameraOverlayView.deleteVideoRecordedEntries()
        if (!cameraViewModel.getCameraConfig().supportsMultiRecords) {
            // Without multi records restored videos are not added to the timeline
            currentSession = currentSession.copy(videoRecords = emptyList())
        }
        if (sessionType != CameraSessionType.GALLERY_SESSION) {
            addRestoredVideoSessionToTimeline(currentSession)
        }
        handleBeautification(
            cameraViewModel.getBeautificationAppliedData().value?.peekContent() ?: false
        )
    }

    /**
     * Removes the recorded clips, refreshes the durations shown, then leaves by popping the parent
     * back stack.
     */
    override fun deleteRecordedVideo() {
        cameraViewModel.deleteRecordedVideos()
        onVideoListChange()
        parentFragmentManager.popBackStack()
    }

    /**
     * Public entry for media picked for the green screen: the dialog is told first, then the view
     * model adds the resource using the image loader.
     */
    fun addGreenScreenMediaResource(uri: Uri?) {
        getGreenScreenDialog()?.onResourceSelectedInGallery()
        cameraViewModel.addGreenScreenMediaResource(uri, imageLoader)
    }

    /**
     * Clips that came from the gallery are deleted instead of being put back on the timeline; all
     * other clips are added. The list change is then reported once, after the loop.
     */
    private fun addRestoredVideoSessionToTimeline(session: Session) {
        for (videoRecord in session.videoRecords) {
            if (videoRecord.type == VideoSourceType.GALLERY) {
                cameraViewModel.deleteGalleryVideos(videoRecord)
            } else {
                addVideoRecordToTimeline(videoRecord)
            }
        }
        onVideoListChange()
    }

    /**
     * super runs first; a gallery session then restores the camera settings saved by
     * resetCameraSettings in onCreate. The camera is destroyed and the overlay is taken out of the
     * parent layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (sessionType == CameraSessionType.GALLERY_SESSION) {
            cameraViewModel.restoreCameraSettings()
        }
        cameraViewModel.destroyCamera()
        binding.cameraParentView.removeView(binding.cameraOverlayView)
    }

    /**
     * The exposure view is added before super.onResume and removed in onPause, so it is attached
     * only while resumed. Green screen resources are requested again only with media permission; a
     * scanner effect is re-activated. Without camera permission the activity is asked, and the
     * cast throws if it does not implement CameraPermissionRequestHandler.
     */
    override fun onResume() {
        binding.cameraParentView
            .addView(animationExposureProvider.provideView(requireContext()))
        super.onResume()
        SdkLogger.debug(TAG,"CameraFragment - onResume")
        cameraViewModel.setupSessionType(sessionType)
        if (cameraViewModel.getArEffectActionProvider().value is GreenScreenActionDataProvider &&
            requireActivity().permissionsGranted(permissionsAllMediaStorage)
        ) {
            cameraViewModel.requestGreenScreenResources()
        } else if (cameraViewModel.getArEffectActionProvider().value is ScannerActionDataProvider) {
            cameraViewModel.onEffectActivated(imageLoader)
        }
        if (requireActivity().permissionsGranted(permissionsForCamera)) {
            onCameraPermissionsGranted(true)
        } else {
            (requireActivity() as CameraPermissionRequestHandler).onCameraPermissionsRequest()
        }
        binding.surfaceView.visibility = View.VISIBLE
        binding.cameraOverlayView.visibility = View.VISIBLE
        cameraViewModel.restoreBeautyIntensity()
    }

    /**
     * The surface and overlay are hidden and the camera is closed. In video record mode,
     * stopRecording is also called; this condition checks the record mode, not whether a recording
     * is running.
     */
    override fun onPause() {
        binding
            .cameraParentView
            .removeView(animationExposureProvider.provideView(requireContext()))
        super.onPause()
        SdkLogger.debug(TAG,"CameraFragment - onPause")
        binding.surfaceView.visibility = View.GONE
        binding.cameraOverlayView.visibility = View.GONE
        cameraViewModel.closeCamera()
        if ((cameraViewModel.getCameraRecordMode().value)?.peekContent() == RecordMode.Video) {
            stopRecording()
        }
    }

    /**
     * A gallery session hands back its new clips once the timeline is prepared, or else shows the
     * too-short message. A regular session goes on only when the navigation processor allows it.
     * An empty timeline shows the message, and a prepared one opens the trimmer or the editor. An
     * unprepared timeline shows the message and, in single-record mode, drops the last clip so the
     * session starts empty.
     */
    private fun moveNextScreen() {
        if (sessionType == CameraSessionType.GALLERY_SESSION) {
            if (cameraViewModel.getVideoRecordingTimeline().isPrepared()) {
                actionCallback?.onCameraAddNewSources(cameraViewModel.getNewRecordedVideos())
            } else {
                binding.cameraParentView.showSnackbar(
                    makeRecordedVideoTooShortMessage()
                )
            }
        } else {
            if (shouldGoToTrimmer()) {
                with(binding) {
                    if (cameraViewModel.getVideoRecordingTimeline().isEmpty()) {
                        cameraWaitDialog.visibility = View.GONE
                        cameraParentView.showSnackbar(
                            makeRecordedVideoTooShortMessage()
                        )
                    } else if (cameraViewModel.getVideoRecordingTimeline().isPrepared()) {
                        if (cameraViewModel.getSupportsTrimRecordedVideo()) {
                            notifyOpenTrimmer(cameraViewModel.getVideoRecordingTimeline().list())
                        } else {
                            openEditor(cameraViewModel.getVideoRecordingTimeline().list())
                        }
                    } else {
                        cameraWaitDialog.visibility = View.GONE
                        cameraParentView.showSnackbar(
                            makeRecordedVideoTooShortMessage()
                        )
                        if (!cameraViewModel.getCameraConfig().supportsMultiRecords) {
                            // If Multi Records is off for current session
                            // We can delete last recorded video to start from empty session
                            deleteLastRecord()
                        }
                    }
                }
            }
        }
    }

    /**
     * The overlay entry is removed before the timeline entry. checkNotNull throws
     * IllegalStateException with the given message when the timeline is empty, so callers check
     * isEmpty first, as moveNextScreen and the delete button handler do.
     */
    internal fun deleteLastRecord() {
        binding.cameraOverlayView.deleteLast()
        val videoDetails = checkNotNull(cameraViewModel.getVideoRecordingTimeline().removeLast()) {
            "Last record must exist!"
        }
        videoDetails.sourceUri
        // The clip's recording is handed to the view model for deletion, and then the durations
        // shown are refreshed.
        cameraViewModel.deleteRecording(videoDetails)
        onVideoListChange()
    }

    /**
     * The trimmer and the editor both receive the current music track with the clips.
     */
    private fun notifyOpenTrimmer(videos: List<VideoDetails>) {
        actionCallback?.onCameraOpenTrimmer(videos, cameraViewModel.getMusicTrackData())
    }

    private fun openEditor(videos: List<VideoDetails>) {
        actionCallback?.onCameraOpenEditor(videos, cameraViewModel.getMusicTrackData())
    }

    /**
     * A track is usable when its local URI is a readable file, or when media storage permission is
     * granted. For example, a readable file URI passes without media permission. A usable track is
     * validated against the minimum clip duration; a failed validation shows its description if
     * one exists and returns, leaving the previous track in place. A null or unusable track clears
     * the music.
     */
    override fun handleMusicTrack(trackData: TrackData?) {
        val localUri = trackData?.localUri
        val isFile = localUri?.isFileUrl() ?: false
        val isPermissionGranted =
            (isFile && localUri != null && localUri.toFile().canRead()) ||
                    (trackData != null && requireActivity().permissionsGranted(permissionsAllMediaStorage))
        if (trackData != null && isPermissionGranted) {
            val validationResult = cameraViewModel.trackDataValidator.validateByUri(
                trackData.localUri,
                cameraViewModel.getMinRecordedChunkVideoDurationMs()
            )
            if (validationResult !== TrackDataValidationResult.ACCEPTABLE) {
                val message = validationResult.getDescription(requireContext())
                message?.let {
                    binding.cameraParentView.showSnackbar(
                        message
                    )
                }
                return
            }
            cameraViewModel.setActiveAudioTrack(trackData)
        } else {
            cameraViewModel.clearMusicTrack()
        }
    }

    /**
     * Either an intent has to be shown to pick a track, with its result fed back into
     * handleMusicTrack, or the content is available directly; a null result is only logged.
     */
    private fun handlePickMusicFromSource(trackData: TrackData?) {
        when (val result = cameraViewModel.requestTrack(requireContext(), trackData)) {
            is ContentFeatureProvider.Result.RequestUi -> {
                cameraViewModel.handleTrack(WeakReference<Fragment>(this), result.intent) {
                    handleMusicTrack(it)
                }
            }

            is ContentFeatureProvider.Result.Content -> {
                handleMusicTrack(result.content)
            }

            null -> SdkLogger.warning(TAG, "handlePickMusicFromSource: unhandled state - null")
        }
    }

    /**
     * The timer editor's chosen entry becomes the view model's timer state.
     */
    override fun handleNewState(state: TimerEntry) {
        cameraViewModel.setTimerState(state)
    }

    override fun handleOpenTimerEditor(fragment: Fragment, tag: String) {
        openDialogFragment(fragment, tag)
    }

    /**
     * The dialog is added with the same string as its tag and as its back stack name, so a back
     * press pops it and getGreenScreenDialog can find the green screen one. commit is
     * asynchronous, so the fragment is not findable in this same call.
     */
    internal fun openDialogFragment(fragment: Fragment, tag: String) {
        childFragmentManager.beginTransaction()
            .add(fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /**
     * The dialog is opened first, then the view state moves to PipSettingsOpen, which the state
     * observer forwards to the overlay.
     */
    private fun openPipDialog() {
        openDialogFragment(PipSettingsDialog.newInstance(), "PipSettingsDialog")
        cameraViewModel.handleState(CameraViewState.PipSettingsOpen())
    }

    /**
     * Null when no fragment with that tag is attached or when the attached one is of another type.
     */
    private fun getGreenScreenDialog(): GreenScreenDialog? =
        childFragmentManager.findFragmentByTag("GreenScreenDialog") as? GreenScreenDialog

    /**
     * The view model is notified only on a grant. The stored mode decides what follows: normal,
     * autocut and green screen modes open the gallery when granted. Trimmer and editing modes are
     * only logged. GREEN_SCREEN_REQUEST tells the dialog about the change whether or not
     * permission was granted.
     */
    override fun onGalleryPermissionsGranted(granted: Boolean) {
        SdkLogger.debug(TAG,"onGalleryPermissionsGranted = $openGalleryMode, granted = $granted")
        if (granted) {
            cameraViewModel.onGalleryPermissionsGranted()
        }
        when (openGalleryMode) {
            OpenGalleryMode.NORMAL, OpenGalleryMode.AUTOCUT, OpenGalleryMode.GREEN_SCREEN -> if (granted) {
                openGallery(openGalleryMode)
            }

            OpenGalleryMode.ADD_TO_TRIMMER, OpenGalleryMode.ADD_TO_VIDEO_EDITING -> SdkLogger.warning(
                TAG,
                "Unhandled state - $openGalleryMode"
            )

            OpenGalleryMode.GREEN_SCREEN_REQUEST -> getGreenScreenDialog()?.onPermissionChanged()
        }
    }

    /**
     * A denial does nothing here. On a grant, the media permission decides whether the gallery
     * button shows the empty icon and is passed to openCamera.
     */
    override fun onCameraPermissionsGranted(granted: Boolean) {
        if (granted) {
            val isGalleryPermissionGranted =
                requireActivity().permissionsGranted(permissionsAllMediaStorage)
            if (!isGalleryPermissionGranted) {
                binding.cameraOverlayView.prepareEmptyGalleryIcon()
            }
            cameraViewModel.openCamera(isGalleryPermissionGranted)
        }
    }

    /**
     * The checks run in priority order: stop an active recording; do nothing while a photo is
     * being captured; leave any non-normal view state; end a gallery session; ask before
     * discarding changes; otherwise close. The method returns true in every branch.
     */
    fun handleBackPressed(): Boolean {
        if (cameraViewModel.getVideoRecordingState() is VideoRecordingState.Recording) {
            stopRecording()
        } else if (cameraViewModel.getPhotoCapturingState() != PhotoState.Capture) {
            if (!cameraViewModel.isNormalState()) {
                resetState()
            } else {
                if (sessionType == CameraSessionType.GALLERY_SESSION) {
                    finishGallerySession()
                } else if (cameraViewModel.containsChanges()) {
                    showDiscardAllChangesDialog()
                } else {
                    handleClose()
                }
            }
        }
        return true
    }

    private fun stopRecording() {
        cameraViewModel.stopVideoRecording()
    }

    /**
     * With close=true the back callback is disabled so later presses reach other handlers; with
     * close=false it stays enabled. The last session is cleared, and FinishInternalObserver acts
     * once clearSessionData emits. Each call adds another observer.
     */
    private fun finishInternal(close: Boolean = true) {
        backPressedCallback.isEnabled = !close
        cameraViewModel.clearLastSession()
        cameraViewModel.clearSessionData
            .observe(viewLifecycleOwner, FinishInternalObserver(this, close))
    }

    /**
     * With no new clips the gallery session simply pops back; otherwise the user is asked whether
     * to drop them.
     */
    private fun finishGallerySession() {
        if (cameraViewModel.getNewRecordedVideos().isEmpty()) {
            parentFragmentManager.popBackStack()
        } else {
            showGalleryChangesDialog()
        }
    }

    private fun showGalleryChangesDialog() {
        CameraResetGallerySessionDialogFragment().show(childFragmentManager, "ResetGallerySessionDialog")
    }

    override fun resetState() {
        cameraViewModel.resetState()
    }

    /**
     * The timeline skips a clip it already contains, while the overlay gets the clip's duration
     * added in both cases.
     */
    private fun addVideoRecordToTimeline(videoRecord: VideoDetails) {
        if (!cameraViewModel.getVideoRecordingTimeline().contains(videoRecord)) {
            cameraViewModel.getVideoRecordingTimeline().add(videoRecord)
        }
        binding.cameraOverlayView.addRecordedDuration(videoRecord.durationMs)
    }

    /**
     * Only clips recorded in this visit count toward the durations shown. The view model is told
     * that the length changed, and an empty list re-enables PiP mic interaction.
     */
    private fun onVideoListChange() {
        val videoDurations = cameraViewModel.getNewRecordedVideos()
            .map { it.durationMs }
            .toMutableList()
        cameraViewModel.notifyVideoLengthChanged()
        binding.cameraOverlayView.setVideoDurations(videoDurations)
        if (videoDurations.isEmpty()) {
            handleMicInteractions(allowInPIP = true)
        }
    }

    /**
     * Has an effect only when PiP was recorded; otherwise the mic control is left as it is.
     */
    private fun handleMicInteractions(allowInPIP: Boolean) {
        if (cameraViewModel.getPipRecorded()) {
            binding.cameraOverlayView.allowMicInteraction(allowInPIP)
        }
    }

    /**
     * Keeps the overlay's beauty control and the view model's beauty mask in step with one flag.
     */
    private fun handleBeautification(applied: Boolean) {
        binding.cameraOverlayView.enableBeautification(applied)
        cameraViewModel.handleBeautyMask(applied)
    }

    /**
     * The timeline mode is built from the current maximum total duration, so it has to be called
     * again whenever that maximum may change, as setCameraMusicTrack does.
     */
    internal fun defineTimelineMode() {
        timeLineMode =
            TimeLineRecorderView.TimeLineMode(cameraViewModel.getMaxRecordedTotalVideoDurationsMs())
    }

    /**
     * Pushes the latest mode computed by defineTimelineMode to the overlay; calling it first would
     * throw because the lateinit field is still unset.
     */
    internal fun setTimeLineMode() {
        binding.cameraOverlayView.setTimeLineMode(timeLineMode)
    }

    /**
     * The minimum total duration is converted to whole seconds, truncated, so 2500 ms becomes 2.
     * That number is formatted into the duration text with MessageFormat, then inserted into the
     * second message with String.format. The lint suppression covers that format call.
     */
    @SuppressLint("StringFormatInvalid")
    private fun makeRecordedVideoTooShortMessage(): String {
        val durationSec =
            TimeUnit.MILLISECONDS.toSeconds(cameraViewModel.getCameraConfig().minRecordedTotalVideoDurationMs)
        val durationText = MessageFormat.format(
            getString(R.string.message_record_video_duration),
            durationSec
        )
        return String.format(
            getString(R.string.message_record_first_video),
            durationText
        )
    }

    /**
     * Feature switches come first: each overlay control is enabled from the config or the view
     * model, and LUT intensity starts disabled. Most buttons are then wired through
     * handleOneActionPerInterval with one shared ActionHandler, which is also given to the overlay
     * itself.
     */
    private fun initOverlay() {
        binding.cameraOverlayView.setSupportsAllRecordingMode(cameraViewModel.getSupportsAllRecordingMode())
        binding.cameraOverlayView
            .setSupportsFlashlight(cameraViewModel.getCameraConfig().supportsFlashlight)
        binding.cameraOverlayView
            .setSupportsMuteMic(cameraViewModel.getCameraConfig().supportsMuteMic)
        binding.cameraOverlayView.setSupportsPip(cameraViewModel.getPipApplied())
        binding.cameraOverlayView
            .setSupportsMultiRecords(cameraViewModel.getCameraConfig().supportsMultiRecords)
        binding.cameraOverlayView
            .setSupportsSpeedRecording(cameraViewModel.getCameraConfig().supportsSpeedRecording)
        binding.cameraOverlayView
            .setSupportsSwitchFacing(cameraViewModel.getCameraConfig().supportsSwitchFacing)
        binding.cameraOverlayView
            .setSupportsExternalMusic(cameraViewModel.getSupportsAudioSelection())
        binding.cameraOverlayView
            .setSupportsAudioForPhoto(cameraViewModel.getSupportsAudioForPhoto())
        binding.cameraOverlayView.setSupportsGallery(cameraViewModel.sessionSupportsGallery(sessionType))
        binding.cameraOverlayView
            .setSupportsMaxDurationSwitcher(cameraViewModel.getCameraConfig().supportsVideoDurationSwitcher)
        binding.cameraOverlayView.setLutIntensityEnabled(false)
        // A local delegate resolved on its first use, just below; all the handlers wired here
        // share this one instance.
        val actionHandler: ActionHandler by lazy(ActionHandlerInjector(this, null, null))
        with(binding) {
            cameraOverlayView.setActionPerIntervalHandler(actionHandler)
            with(cameraOverlayView.getCameraOverlayBinding()) {
                cameraOverlaySwitchBtn.handleOneActionPerInterval(actionHandler) {
                    cameraViewModel.toggleCameraFacing()
                }
                cameraOverlayFlashlightBtn.handleOneActionPerInterval(actionHandler) {
                    cameraViewModel.toggleEnableFlashlight()
                }
                cameraOverlayMuteMicBtn.handleOneActionPerInterval(actionHandler) {
                    // The premium audio warning appears before the toggle, and the microphone is
                    // toggled whether or not the warning was shown.
                    if (cameraViewModel.warnPremiumAudioQuality()) {
                        showWarnAlert(CameraAlertType.PREMIUM_AUDIO_QUALITY)
                    }
                    cameraViewModel.toggleEnableMicrophone()
                }
                cameraOverlayView.getMusicIconView().handleOneActionPerInterval(actionHandler) {
                    handlePickMusicFromSource(cameraViewModel.getMusicTrackData())
                }
                cameraOverlayMusicDeleteBtn.handleOneActionPerInterval(actionHandler) {
                    cameraViewModel.clearMusicTrack()
                }
                cameraOverlayGreenScreenBtn.handleOneActionPerInterval(actionHandler) {
                    GreenScreenDialogAction(cameraOverlayView, this@CameraFragment)(it)
                }
                // Beauty uses the intensity slider's current progress as its starting value.
                cameraOverlayBeautyBtn.handleOneActionPerInterval(actionHandler) {
                    cameraViewModel
                        .handleBeautification(intensitySeekBar.progress)
                }
                cameraOverlayColorEffectsBtn.handleOneActionPerInterval(actionHandler) {
                    cameraViewModel.handleState(
                        CameraViewState.ToggleColorEffects()
                    )
                }
                cameraOverlayMasksBtn.handleOneActionPerInterval(actionHandler) {
                    cameraViewModel.handleState(
                        CameraViewState.ToggleMasks()
                    )
                }
                // Uses a plain click listener, so unlike the buttons around it, it is not routed
                // through the shared ActionHandler.
                timeIntervalBtn.setOnClickListener { cameraViewModel.nextVideoTimeInterval() }
                // The entry is marked before the dialog; confirming deletes it, the other choices
                // unmark it.
                cameraOverlayDeleteLastBtn.handleOneActionPerInterval(actionHandler) {
                    // Only a non-empty timeline marks an entry and opens the dialog, which is what
                    // keeps deleteLastRecord's checkNotNull from failing.
                    if (!cameraViewModel.getVideoRecordingTimeline().isEmpty()) {
                        binding.cameraOverlayView.markDeletableEntry()
                        cameraViewModel.getConfirmationDialogProvider()
                            .show(WeakReference(cameraOverlayView.context),
                                childFragmentManager,
                                CameraAlertType.DELETE_LAST_VIDEO,
                                false,
                                DeleteLastRecordAction(this@CameraFragment),
                                ResetDeletableEntryAction(this@CameraFragment),
                                ResetDeletableEntryOnCancelAction(this@CameraFragment))
                    }
                }
                // Removes the long-press tooltips of the record mode tabs
                repeat(times = recordModeTabLayout.tabCount) {
                    // A tab index outside the layout yields null, so the loop is unaffected by
                    // missing tabs.
                    recordModeTabLayout.getTabAt(it)?.let { tab ->
                        TooltipCompat.setTooltipText(tab.view, null)
                    }
                }
                // Tab 0 is video and tab 1 is photo; any other position throws
                // IllegalStateException, so tabs added to the layout need a mapping here.
                recordModeTabLayout.doOnTabSelected { position: Int ->
                    cameraViewModel.setRecordMode(
                        when (position) {
                            0 -> RecordMode.Video
                            1 -> RecordMode.Photo
                            else -> throw IllegalStateException("Unknown camera record mode!")
                        }
                    )
                }
                // The initial tab follows the current record mode: Photo selects 1, while Video or
                // no value yet selects 0.
                val tabIndex = when (cameraViewModel.getCameraRecordMode().value?.peekContent()) {
                    RecordMode.Photo -> 1
                    else -> 0
                }
                recordModeTabLayout.getTabAt(tabIndex)?.select()
                cameraOverlayNextBtn.handleOneActionPerInterval(actionHandler) { goNext() }
                // The on-screen back control takes the same path as the system back callback.
                cameraOverlayBackView.handleOneActionPerInterval(actionHandler) {
                    if (!handleBackPressed()) {
                        finishInternal()
                    }
                }
                // A gallery session hides the gallery button and audio container and shows a close
                // button instead.
                if (sessionType == CameraSessionType.GALLERY_SESSION) {
                    cameraOverlayGalleryBtn.visibility = View.GONE
                    cameraOverlayView.hideAudioContainer()
                    cameraOverlayView.setCameraCloseButton()
                }
                // With media permission the gallery opens in NORMAL mode. Otherwise permission is
                // requested, and openGalleryMode keeps its current value for
                // onGalleryPermissionsGranted to read.
                cameraOverlayGalleryBtn.handleOneActionPerInterval(actionHandler) {
                    val context = requireActivity()
                    if (context.permissionsGranted(permissionsAllMediaStorage)) {
                        openGallery(OpenGalleryMode.NORMAL)
                    } else {
                        requestGalleryPermissions()
                    }
                }
                cameraOverlaySpeedBtn.handleOneActionPerInterval(actionHandler) {
                    cameraViewModel.handleState(
                        CameraViewState.SpeedOptionsOpen
                    )
                }
                // The timer action provider gets the current timer state and the button it anchors
                // to; the view state then moves to TimerOpen.
                cameraOverlayTimerBtn.handleOneActionPerInterval(actionHandler) {
                    cameraViewModel.getTimerActionProvider()
                        .handleAction(
                            this@CameraFragment,
                            cameraViewModel.getTimerStateData().value,
                            cameraOverlayTimerBtn
                        )
                    cameraViewModel.handleState(CameraViewState.TimerOpen())
                }
                cameraOverlayPipBtn.handleOneActionPerInterval(actionHandler) { openPipDialog() }
                // The debug button and the viewer's close button show and hide the same config
                // viewer binding.
                val viewConfigViewer = cameraOverlayView.getViewCameraConfigViewerBinding()
                with(cameraOverlayDebugBtn) {
                    handleOneActionPerInterval(actionHandler) {
                        ConfigViewerShowAction(viewConfigViewer)(it)
                    }
                }
                with(viewConfigViewer) {
                    cameraConfigViewerCloseView.handleOneActionPerInterval(actionHandler) {
                        ConfigViewerHideAction(viewConfigViewer)(it)
                    }
                }
                // The recording animation, timer animation and timer update providers are each
                // resolved lazily and handed to the overlay, which uses them.
                val recordingAnimationProvider: CameraRecordingAnimationProvider by lazy(CameraRecordingAnimationProviderInjector(this@CameraFragment, null, null))
                cameraOverlayView.setRecordingAnimationProvider(recordingAnimationProvider)
                val timerAnimationProvider: CameraTimerAnimationProvider by lazy(CameraTimerAnimationProviderInjector(this@CameraFragment, null, null))
                cameraOverlayView.setTimerAnimationProvider(timerAnimationProvider)
                val timerUpdateProvider: CameraTimerUpdateProvider by lazy(CameraTimerUpdateProviderInjector(this@CameraFragment, null, null))
                cameraOverlayView.setTimerUpdateProvider(timerUpdateProvider)
                cameraOverlayView.setTimerStateProvider(cameraViewModel.getTimerStateProvider())
                cameraOverlayView.setTimerActionProvider(cameraViewModel.getTimerActionProvider())
                // Seeds the timer state from the button's initial state when the provider has one,
                // as the recording observer does later.
                cameraViewModel.getTimerStateProvider()
                    .getInitialState(cameraOverlayTimerBtn)?.let {
                        cameraViewModel.setTimerState(it)
                    }
                cameraOverlayView.setImageLoader(imageLoader)
                cameraOverlayView.setDurationFormatter(durationFormatter)
                cameraOverlayView.setTimeLineDurationFormatter(timelineDurationFormatter)
                // Relies on defineTimelineMode having run at the top of onViewCreated.
                cameraOverlayView.setTimeLineMode(timeLineMode)
                cameraOverlayBackView
                    .setDescription(cameraOverlayView.context
                            .getString(R.string.control_description_camera_normal_close))
                // The overlay callback is set near the end, after every control it may trigger is
                // wired.
                cameraOverlayView.setActionCallback(overlayViewCallback)
                // Open PiP dialog instead of pressing button by user
                if (cameraViewModel.isOpenPipSettings(pipConfig)) {
                    openPipDialog()
                }
            }
        }
    }

    /**
     * With no clips the screen closes straight away; with clips the user must confirm discarding
     * them.
     */
    private fun handleClose() {
        if (cameraViewModel.getVideoRecordingTimeline().isEmpty()) {
            // Handle if we don't have any video
            finishInternal()
        } else {
            // Handle if we have any video
            showDiscardAllChangesDialog()
        }
    }

    /**
     * A found item shows its URI as the gallery thumbnail; NotAvailable falls back to the empty
     * icon.
     */
    private fun handleGalleryResourceResult(result: CameraViewModel.LastGalleryResourceResult) {
        when (result) {
            is CameraViewModel.LastGalleryResourceResult.Content -> {
                binding.cameraOverlayView.prepareGalleryIconWithLastResource(result.sourceUri)
            }

            is CameraViewModel.LastGalleryResourceResult.NotAvailable -> {
                binding.cameraOverlayView.prepareEmptyGalleryIcon()
            }
        }
    }

    /**
     * Warnings use the fixed warn handlers for all three outcomes and pass false for the dialog
     * flag, as the other confirmation dialogs here do.
     */
    private fun showWarnAlert(type: CameraAlertType) {
        cameraViewModel.getConfirmationDialogProvider()
            .show(WeakReference(context), childFragmentManager, type, false, WarnAlertDoOnPositive, WarnAlertDoOnNegative, WarnAlertDoOnBack)
    }

    /**
     * Each state the view model reports is passed on to the overlay.
     */
    private fun handleStateChanges() {
        // The binding is captured once in a local, and every handler below is built from it.
        val fragmentBinding = binding
        // Mask, green screen and color effect application states each go to their own handler
        // built around the binding.
        cameraViewModel.getMaskEffectAppliedData()
            .nonNull()
            .observe(viewLifecycleOwner) { MaskAppliedHandler(fragmentBinding)(it) }
        cameraViewModel
            .greenScreenAppliedData
            .nonNull()
            .observe(viewLifecycleOwner) { GreenScreenHandler(fragmentBinding)(it) }
        cameraViewModel
            .lutEffectAppliedData
            .nonNull()
            .observe(viewLifecycleOwner) { ColorEffectHandler(fragmentBinding)(it) }
        // LUT and mask states open their effect lists through showEffects, and only the mask state
        // marks masks visible. Normal also hides the wait dialog. Any other state is pushed to the
        // overlay as it is, with masks marked hidden.
        cameraViewModel
            .cameraViewState
            .nonNull()
            .observe(viewLifecycleOwner) { cameraViewState: CameraViewState ->
                when (cameraViewState) {
                    is CameraViewState.ToggleColorEffects -> {
                        showEffects(1000, cameraViewState)
                        setMasksVisible(false)
                    }

                    is CameraViewState.ToggleMasks -> {
                        showEffects(1001, cameraViewState)
                        setMasksVisible(true)
                    }

                    is CameraViewState.Normal -> {
                        with(fragmentBinding) {
                            cameraWaitDialog.visibility = View.GONE
                            setMasksVisible(false)
                            cameraOverlayView.setCameraViewState(cameraViewState)
                        }
                    }

                    else -> {
                        setMasksVisible(false)
                        fragmentBinding.cameraOverlayView
                            .setCameraViewState(cameraViewState)
                    }
                }
            }
        cameraViewModel.getBeautificationAppliedData().observe(
            viewLifecycleOwner,
            Observer { event: Event<Boolean>? ->
                event?.getContentIfNotHandled()?.let { handleBeautification(it) }
            }
        )
        // A finished recording moves on only in single-record mode; with multi records the user
        // keeps recording.
        cameraViewModel.getFinishedVideoRecord().observe(
            viewLifecycleOwner,
            Observer { event: Event<Unit>? ->
                event?.getContentIfNotHandled()?.let {
                    if (cameraViewModel.getCameraConfig().supportsMultiRecords.not()) {
                        goNext()
                    }
                }
            }
        )
        // A generated clip is added to the timeline, the durations shown are refreshed and the
        // state is reset. Single-record mode then moves on; multi-record mode just hides the wait
        // dialog.
        cameraViewModel.getGeneratedVideoData().observe(
            viewLifecycleOwner,
            Observer { event: Event<VideoDetails>? ->
                event?.getContentIfNotHandled()?.let { video ->
                    addVideoRecordToTimeline(video)
                    onVideoListChange()
                    resetState()
                    if (cameraViewModel.getCameraConfig().supportsMultiRecords.not()) {
                        goNext()
                    } else {
                        binding.cameraWaitDialog.visibility = View.GONE
                    }
                }
            }
        )
        // A captured photo freezes the screen behind the wait dialog.
        cameraViewModel.getTakenPhotoData().observe(
            viewLifecycleOwner,
            Observer { event: Event<Bitmap>? ->
                event?.getContentIfNotHandled()?.let { photo ->
                    updateScreenToMakePhoto(photo)
                }
            }
        )
        // Facing, speed, flashlight and mic states each keep their overlay icon in sync through a
        // handler built around the binding.
        cameraViewModel.cameraFacing.nonNull().observe(viewLifecycleOwner) { CameraFacingHandler(fragmentBinding)(it) }
        cameraViewModel.videoRecordSpeed.nonNull().observe(viewLifecycleOwner) { RecordingSpeedIconHandler(fragmentBinding)(it) }
        cameraViewModel.flashlightEnabled.nonNull().observe(viewLifecycleOwner) { FlashlightHandler(fragmentBinding)(it) }
        cameraViewModel.muteMicEnabled.nonNull().observe(viewLifecycleOwner) { MuteMicHandler(fragmentBinding)(it) }
    }

    /**
     * Exposure is disabled while masks are shown, matching the tap routing in
     * onSingleTapConfirmed.
     */
    private fun setMasksVisible(value: Boolean) {
        isMasksVisible = value
        binding.cameraOverlayView.enableExposure(!value)
    }

    /**
     * In single-record mode a blurred wait dialog covers the screen while moving on. The
     * flashlight is switched off before leaving in either mode.
     */
    private fun goNext() {
        if (!cameraViewModel.getCameraConfig().supportsMultiRecords) {
            binding.cameraWaitDialog.run {
                visibility = View.VISIBLE
                showBlurredBackground()
            }
        }
        cameraViewModel.setEnableFlashlight(false)
        moveNextScreen()
    }

    /**
     * Requests media from the gallery.
     * @param openGalleryMode purpose of the request, see [OpenGalleryMode]
     */
    private fun openGallery(openGalleryMode: OpenGalleryMode) {
        // The mode is stored before the request, so the result callback reports the mode it was
        // opened with. The flashlight is switched off, and a null media list reaches the handler
        // as an empty list.
        SdkLogger.debug(TAG,"openGallery = $openGalleryMode")
        this.openGalleryMode = openGalleryMode
        cameraViewModel.setEnableFlashlight(false)
        when (
            val result = cameraViewModel.requestMediaData(requireContext(), openGalleryMode)
        ) {
            is ContentFeatureProvider.Result.RequestUi -> {
                cameraViewModel.handleMediaData(WeakReference<Fragment>(this), result.intent) {
                    galleryResultHandler?.handleGalleryResult(
                        this.openGalleryMode,
                        it ?: emptyList()
                    )
                }
            }

            is ContentFeatureProvider.Result.Content -> {
                galleryResultHandler?.handleGalleryResult(this.openGalleryMode, result.content ?: emptyList())
            }

            null -> SdkLogger.warning(TAG,"Unhandled state - null")
        }
    }
    /**
     * The flashlight is switched off and the photo is shown blurred in the wait dialog.
     */
    private fun updateScreenToMakePhoto(photo: Bitmap) {
        cameraViewModel.setEnableFlashlight(false)
        val cameraWaitDialog = binding.cameraWaitDialog
        cameraWaitDialog.visibility = View.VISIBLE
        cameraWaitDialog.showBlurredImage(photo)
    }

    /**
     * The processor gets the activity and the current media list; a false result leaves a regular
     * session on this screen.
     */
    private fun shouldGoToTrimmer(): Boolean {
        return navigationToTrimHandler.process(requireActivity(), cameraViewModel.getListOfMedias())
    }

    /**
     * Only mask and LUT type ids are applied; other type ids do nothing.
     */
    private fun onEffectSelected(effect: ArEffect) {
        when (effect.typeId) {
            1001 -> cameraViewModel.applyMaskEffect(effect)
            1000 -> cameraViewModel.applyLutEffect(effect)
        }
    }

    /**
     * The type is taken from the overlay's current effect, not from the tapped item; a null or
     * other type cancels nothing.
     */
    private fun onCancelEffect() {
        val currentEffectType = binding.cameraOverlayView.getEffectTypeId()
        if (currentEffectType != null
            && currentEffectType == 1000
        ) {
            cameraViewModel.cancelLut()
        } else if (currentEffectType != null
            && currentEffectType == 1001
        ) {
            cameraViewModel.cancelMask()
        }
    }

    /**
     * The cast throws if the activity does not implement GalleryPermissionRequestHandler;
     * onGalleryPermissionsGranted later reads openGalleryMode to decide what to do.
     */
    private fun requestGalleryPermissions() {
        SdkLogger.debug(TAG,"requestGalleryPermissions")
        (requireActivity() as GalleryPermissionRequestHandler).onGalleryPermissionsRequest()
    }

    /**
     * The mode is stored before the permission request, so a later grant still opens the gallery
     * for the green screen.
     */
    override fun onGreenScreenSelectFromGallery() {
        val permissionsGranted =
            requireActivity().permissionsGranted(permissionsAllMediaStorage)
        SdkLogger.debug(TAG,"onGreenScreenSelectFromGallery, granted = $permissionsGranted")
        if (permissionsGranted) {
            openGallery(OpenGalleryMode.GREEN_SCREEN)
        } else {
            openGalleryMode = OpenGalleryMode.GREEN_SCREEN
            requestGalleryPermissions()
        }
    }

    /**
     * With GREEN_SCREEN_REQUEST the permission result only notifies the dialog and opens no
     * gallery.
     */
    override fun onGreenScreenRequestPermission() {
        SdkLogger.debug(TAG,"onGreenScreenRequestPermission")
        openGalleryMode = OpenGalleryMode.GREEN_SCREEN_REQUEST
        requestGalleryPermissions()
    }

    /**
     * The range of gallery items is validated with the image loader, which loads them.
     */
    override fun onGreenScreeValidateResources(range: IntRange) {
        cameraViewModel.validateGalleryResources(range, imageLoader)
    }

    override fun onGreenScreenRequestResources() {
        cameraViewModel.requestGreenScreenResources()
    }

    /**
     * Broken and unsupported files only show a message; any other validation result toggles the
     * resource on or off.
     */
    override fun onGreenScreenGalleryResourceSelected(galleryResource: SimpleGalleryResource) {
        when (galleryResource.validationResultType) {
            MediaValidationResultType.BROKEN_FILE -> binding.cameraParentView.showSnackbar(
                getString(R.string.err_green_screen_broken_file)
            )

            MediaValidationResultType.UNSUPPORTED_FORMAT -> binding.cameraParentView.showSnackbar(
                getString(R.string.err_green_screen_not_supported_file)
            )

            else -> {
                cameraViewModel.toggleGreenScreenResource(galleryResource, imageLoader)
            }
        }
    }

    /**
     * The delete button is visible only when a track is set. When the view model reports that the
     * selected track changed, the timeline mode is rebuilt from the current maximum duration and
     * pushed to the overlay.
     */
    private fun setCameraMusicTrack(trackData: TrackData?) {
        (binding.cameraOverlayView)
            .run {
                setTrackName(trackData?.title, trackData?.artist)
                setTrackDeleteVisibility(trackData != null)
            }
        if (cameraViewModel.updateSelectedMusicTrack(trackData)) {
            defineTimelineMode()
            setTimeLineMode()
        }
    }

    /**
     * Argument keys: the public ones are read by this fragment, while EXTRA_BUNDLE is only
     * forwarded to the view model as its extras.
     */
    companion object {
        const val EXTRA_SESSION_TYPE : String = "EXTRA_SESSION_TYPE"
        const val EXTRA_PICTURE_IN_PICTURE_CONFIG : String = "EXTRA_PICTURE_IN_PICTURE_CONFIG"

        const val EXTRA_AUDIO_TRACK_DATA : String = "EXTRA_AUDIO_TRACK_DATA"
        private const val EXTRA_BUNDLE = "EXTRA_BUNDLE"

        const val TAG = "CameraFragment"

        /**
         * Only sessionType and extras have defaults, NEW_SESSION and an empty Bundle, so both keys
         * are set in the bundle. The audio track and PiP config may be null.
         */
        @JvmStatic
        fun newInstance(
            audioTrackData: TrackData?,
            pictureInPictureConfig: PipConfig?,
            sessionType: CameraSessionType = CameraSessionType.NEW_SESSION,
            extras: Bundle = Bundle()
        ): CameraFragment = CameraFragment().apply {
            arguments = bundleOf(
                EXTRA_AUDIO_TRACK_DATA to audioTrackData,
                EXTRA_PICTURE_IN_PICTURE_CONFIG to pictureInPictureConfig,
                EXTRA_SESSION_TYPE to sessionType,
                EXTRA_BUNDLE to extras,
            )
        }
    }
}
