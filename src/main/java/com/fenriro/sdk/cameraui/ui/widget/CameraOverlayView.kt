/*
 * Builds the camera screen overlay on top of a ConstraintLayout: it inflates the overlay layout,
 * reads icon and background resources from styled attributes, and keeps buttons, panels and the
 * record button in step with flags the host sets. The host wires it up through setters, an
 * OnActionCallback, an ActionHandler and optional animation and timer providers, then drives it
 * with setCameraViewState. That method applies an OverlayViewsStates visibility set, slides effect
 * and beauty panels in or out, and starts or stops recording and countdown animations. Touches on
 * the record button become start, stop, capture and zoom callbacks. The list of recorded segment
 * durations decides whether gallery, next, delete-last and music controls appear, and it is kept
 * across saved instance state.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.FloatRange
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.CameraZoomHandler
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding
import com.fenriro.sdk.cameraui.databinding.ViewCameraOverlayBinding
import com.fenriro.sdk.cameraui.ui.CameraSpeed
import com.fenriro.sdk.cameraui.ui.CameraViewState
import com.fenriro.sdk.cameraui.ui.OverlayViewsStates
import com.fenriro.sdk.cameraui.ui.RecordMode
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getLocationRect
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.CheckableArEffectsAdapter
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.getIntFromOuterStyle
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.setEnabledAlfa
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.shiftToBottomAnimator
import com.fenriro.sdk.core.ui.ext.shiftToTopAnimator
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.android.sdk.camera.CameraFacing
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import com.fenriro.sdk.core.ui.R as CoreUiR

class CameraOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Picks which of the two music buttons in the layout is live. posId is the integer stored in
     * the icon_music_screen_position attribute.
     */
    enum class MusicIconPosition(val posId: Int) {
        LEFT(0),
        TOP(1);

        companion object {

            /**
             * Falls back to LEFT for any id no entry matches, so an attribute value of 5 gives
             * LEFT.
             */
            fun getPositionById(id: Int): MusicIconPosition {
                return values().firstOrNull { it.posId == id } ?: LEFT
            }
        }
    }

    /**
     * Implemented by the host. The view reports user actions through it and asks it for the
     * next-button state and for the duration limits passed to the timeline and the record
     * animation. Wherever the callback is null, those duration queries fall back to 0L and the
     * actions are dropped.
     */
    interface OnActionCallback {
        fun onBeautyIntensityChanged(intensity: Float)
        fun onFinishVideoCountdown()
        fun onZoomChangedCallback(zoom: Int)
        fun onStartRecording()
        fun onVideoRecordingClick()
        fun onPhotoCapturingClick()

        fun isNextAvailable(): Boolean
        fun getAvailableDurationMs(): Long
        fun getMaxDurationMs(): Long
        fun getMinChunkDurationMs(): Long
        fun onApplySelectedBackground(galleryResource: SimpleGalleryResource)
        fun onLutIntensityChanged(intensity: Float)
        fun onTakePhoto()

        fun onSpeedChanged(cameraSpeed: CameraSpeed)
    }

    companion object {
        private const val EMPTY_TEXT = ""
        private const val TAG = "CameraOverlayView"
        /**
         * Rotation applied to the switch icon's inner image when the front camera is active;
         * ROTATION_FACING_BACK turns it back to 0 degrees.
         */
        private const val ROTATION_FACING_FRONT = -180f
        private const val ROTATION_FACING_BACK = 0f
        private const val DURATION_CHANGE_FACING = 300L
        private const val EXTRA_DURATIONS = "durations"
        private const val EXTRA_VIEW_STATE = "viewState"
        /**
         * A finger lifted within this many ms of ACTION_DOWN while recording counts as the same
         * tap, so it does not also stop the recording.
         */
        private const val DURATION_TO_RECOGNIZE_CLICK = 800L // in ms

        /**
         * Used only to derive one frame's duration for the exposure text color: 1000 ms / 30 = 33
         * ms with integer division.
         */
        private const val FRAME_PER_SECOND = 30

        // marks that no press on the record button has been tracked yet
        private const val NOT_TRACKED_CLICK_TIME = -1L
    }

    /**
     * Inflated straight into this view during construction, so every child view exists before the
     * init block reads attributes into it.
     */
    private val cameraOverlayBinding = ViewCameraOverlayBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    /**
     * Starts as the config viewer nested in the overlay layout. setViewCameraConfigViewerBinding
     * can swap it, and setCameraInfoText writes to whichever binding is current.
     */
    private var viewCameraConfigViewerBinding: ViewCameraConfigViewerBinding =
        cameraOverlayBinding.viewCameraConfigViewer
    /**
     * lateinit, so setActionPerIntervalHandler must run before the first touch on the record
     * button; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var actionHandler: ActionHandler

    private var supportsGallery = true
    private var supportsAllRecordingMode = true
    private var supportsMaxDurationSwitcher = true

    /**
     * Selects the switch icon pair entry in invalidateCameraFacingSwitcher and decides whether the
     * flashlight is allowed. It starts false, which is the front-camera state.
     */
    private var isCameraFacingBack = false
    private var beautyEnabled = false
    private var greenScreenEnabled = false
    private var isLutIntensityEnabled = false
    /**
     * Set by the recording animation callbacks and by setCameraViewState. It gates the
     * stop-on-release and zoom-drag paths in the touch handler, and while it is true
     * invalidateOverlayViews hides the time interval button.
     */
    private var isVideoRecording = false
    /**
     * While true, onInterceptTouchEvent skips its outside-tap checks, so touches reach the
     * children normally during a capture.
     */
    private var isPhotoCapturing = false
    /**
     * Picks between the selected and the normal speed icon maps in setRecordingSpeedIcon.
     */
    private var speedOptionsShown = false
    /**
     * Both speed maps are filled in init with one entry per CameraSpeed read from the style;
     * lookups are by key only.
     */
    private val speedRecordingResourcesMap: MutableMap<CameraSpeed, Int> = LinkedHashMap()
    private val speedRecordingResourcesSelectedMap: MutableMap<CameraSpeed, Int> = LinkedHashMap()
    private var animateCameraSwitch: Boolean = true

    private var maskApplied = false
    private var colorEffectApplied = false
    private var audioTrackApplied = false

    /**
     * A non-null value means a track is chosen: invalidateMusicIcon then shows the "on" music icon
     * and activates it.
     */
    private var musicTrackName: String? = null
    /**
     * Mirrors the last value sent to the timeline through setVideoRecordingProgress.
     */
    private var videoRecordingProgress = 0

    private var supportRemainingTime: Boolean = false

    /**
     * Wall-clock time of the last ACTION_DOWN on the record button, compared at ACTION_UP by
     * recognizePlayClick.
     */
    private var playClickedAt: Long = NOT_TRACKED_CLICK_TIME
    /**
     * Screen Y used as the reference for zoom drags. It is reset to the button's top on
     * ACTION_DOWN and advanced on every accepted ACTION_MOVE.
     */
    private var prevY = 0f

    /**
     * Has no initializer; the init block assigns it from the style before switchMusicIcon and
     * getMusicIconView first read it.
     */
    private var musicIconPosition: MusicIconPosition
    private var showTrackName: Boolean = false

    /**
     * All five providers are optional. Calls on them go through safe calls, so an unset provider
     * turns its animation or timer step into a no-op.
     */
    private var recordingAnimationProvider: CameraRecordingAnimationProvider? = null
    private var timerAnimationProvider: CameraTimerAnimationProvider? = null
    private var timerUpdateProvider: CameraTimerUpdateProvider? = null
    private var timerStateProvider: CameraTimerStateProvider? = null
    private var timerActionProvider: CameraTimerActionProvider? = null

    /**
     * The effects adapter gets its own callback through setCheckedEffectActionCallback; this one
     * carries the overlay's actions.
     */
    private var actionCallback: OnActionCallback? = null
    private var imageLoader: ImageLoader? = null
    private var durationFormatter: DurationFormatter? = null
    private var timelineDurationFormatter: DurationFormatter? = null
    private var supportsSpeedRecording: Boolean = true
    private var supportsExternalMusic: Boolean = true
    private var supportsSwitchFacing: Boolean = true
    private var supportsFlashlight: Boolean = false
    private var flashlightAllowed: Boolean = false
    private var flashlightEnabled: Boolean = false
    private var supportsPip: Boolean = false
    private var pipEnabled: Boolean = false
    private var supportsMuteMic = false
    private var muteMicEnabled = false
    private var supportsAudioForPhoto = true
    private var supportsMultiRecords = false

    /**
     * Default listener for remaining recording time in ms. It does nothing unless
     * setSupportRemainingTime(true) was called. getRemainingTimeListener exposes it so a caller
     * can feed it values, and setRemainingTimeListener can replace it outright.
     */
    private var remainingTimeListener: ((Long) -> Unit) = {
        if (supportRemainingTime) onRemainingTimeUpdateBehaviour(it)
    }

    /**
     * Each icon array gets two entries in init: the *_off attribute first and the *_on attribute
     * second. The matching flag picks one through intValue(). The empty arrays here are replaced
     * before invalidateState first indexes them.
     */
    private var maskResourcesArray: IntArray = IntArray(0)
    private var beautyResourcesArray: IntArray = IntArray(0)
    private var greenScreenResourcesArray: IntArray = IntArray(0)
    private var flashLightResourcesArray: IntArray = IntArray(0)
    private var pipResourcesArray: IntArray = IntArray(0)
    private var musicResourcesArray: IntArray = IntArray(0)
    private var switchResourcesArray: IntArray = IntArray(0)
    private var colorEffectResourcesArray: IntArray = IntArray(0)
    private var muteMicResourcesArray: IntArray = IntArray(0)

    /**
     * Read from the style and set once on the delete-last button in init.
     */
    @DrawableRes
    private var removeLastPieceIconRes: Int = 0

    /**
     * Shown by prepareEmptyGalleryIcon when there is no media to preview.
     */
    @DrawableRes
    private var galleryEmptyRes: Int = 0

    /**
     * Background behind the loaded preview in prepareGalleryIconWithLastResource. 0 when the
     * attribute is missing.
     */
    @DrawableRes
    private var galleryBackgroundRes: Int = 0

    /**
     * Applied only to the first item of the speed picker; defaults to bg_rounded_speed_option.
     */
    @DrawableRes
    private var speedFirstBackgroundRes: Int = 0

    /**
     * Pixel value from getDimension. It is truncated to Int when passed as the corner radius of
     * the gallery preview.
     */
    @FloatRange(from = 0.0)
    private var iconGalleryRadius = 0f

    /**
     * Durations of recorded segments. null means no segment is known yet. setVideoDurations turns
     * an empty list into null, prepareRecordedVideoDurations plants [0] at recording start, and
     * the instance-state methods save and restore it. invalidateAudioContainer(false) returns
     * early while it is null.
     */
    private var durationsList: List<Long>? = null
    /**
     * Last speed passed to setRecordingSpeedIcon; re-applied when the picker opens or closes so
     * the icon switches between the selected and normal sets.
     */
    private var selectedCameraSpeed: CameraSpeed? = null

    private var recordMode: RecordMode = RecordMode.Video

    /**
     * The state currently shown. setCameraViewState reads the previous value when returning to
     * Normal, to know what to undo, and only then overwrites it.
     */
    private var cameraViewState: CameraViewState = CameraViewState.Normal()

    /**
     * Effects list adapter; it gets its image loader and action callback from setImageLoader and
     * setCheckedEffectActionCallback.
     */
    private val effectsAdapter: CheckableArEffectsAdapter = CheckableArEffectsAdapter(R.layout.item_camera_effect)

    /**
     * Scratch rectangle reused by every onInterceptTouchEvent hit test, so touch handling
     * allocates no Rect per event.
     */
    private val utilRect = Rect()
    private val effectConfigParser = EffectConfigParser()

    /**
     * Listener for the beauty intensity seek bar. It is attached only while the beauty panel is
     * shown and removed by hideBeautyIntensity and resetBeautyIntensity, so progress changes made
     * while detached send no onBeautyIntensityChanged.
     */
    val beautySeekbarListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The float sent to the host comes from EffectConfigParser, while the label shows
                // the raw progress formatted through the number_percent string.
                val intensity: Float = effectConfigParser.calculateIntensityValue(progress)
                actionCallback?.onBeautyIntensityChanged(intensity)
                cameraOverlayBinding.intensityValue.text =
                    context.getString(R.string.number_percent, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // do nothing
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // do nothing
            }
        }

    fun setActionCallback(actionCallback: OnActionCallback?) {
        this.actionCallback = actionCallback
    }

    fun setCheckedEffectActionCallback(actionCallback: CheckableArEffectsAdapter.ActionCallback) {
        effectsAdapter.actionCallback = actionCallback
    }

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
        effectsAdapter.imageLoader = imageLoader
    }

    fun isLutIntensityEnabled() = isLutIntensityEnabled

    fun setLutIntensityEnabled(isLutIntensityEnabled: Boolean) {
        this.isLutIntensityEnabled = isLutIntensityEnabled
    }

    fun setDurationFormatter(durationFormatter: DurationFormatter) {
        this.durationFormatter = durationFormatter
    }

    fun setTimeLineDurationFormatter(durationFormatter: DurationFormatter) {
        this.timelineDurationFormatter = durationFormatter
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setRecordingAnimationProvider(recordingAnimationProvider: CameraRecordingAnimationProvider) {
        this.recordingAnimationProvider = recordingAnimationProvider

        val recordingButton = recordingAnimationProvider.provideView(context)
        recordingButton.setOnTouchListener { v, event ->
            handlePlayButtonTouchEvent(v, event)
            // Do not consume click here, to show animation properly
            false
        }
        // Clearing the container first means a second call replaces the record button instead of
        // stacking another one.
        cameraOverlayBinding.cameraOverlayRecordButtonContainer.removeAllViews()
        cameraOverlayBinding.cameraOverlayRecordButtonContainer.addView(recordingButton)

        recordingAnimationProvider.setOnStartRecordingAnimationCallback {
            isVideoRecording = true
        }
        // When the end-of-recording animation finishes, the provider is returned to Idle and
        // stop-on-release stops applying.
        recordingAnimationProvider.setOnEndRecordingAnimationCallback {
            recordingAnimationProvider.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.Idle)
            isVideoRecording = false
        }
        // The photo is requested only after the capture animation ends, not on the press itself.
        recordingAnimationProvider.setOnEndTakenPictureAnimationCallback {
            actionCallback?.onTakePhoto()
        }
    }

    /**
     * Adds the provider's countdown view to the timer container. playTimerAnimation shows the
     * container and resetTimerAnimationState hides it.
     */
    fun setTimerAnimationProvider(timerAnimationProvider: CameraTimerAnimationProvider) {
        this.timerAnimationProvider = timerAnimationProvider

        val timerAnimationView = timerAnimationProvider.provideView(context)
        cameraOverlayBinding.cameraOverlayTimerContainer.addView(timerAnimationView)
    }

    fun setTimerUpdateProvider(timerUpdateProvider: CameraTimerUpdateProvider) {
        this.timerUpdateProvider = timerUpdateProvider
    }

    fun setTimerStateProvider(timerStateProvider: CameraTimerStateProvider) {
        this.timerStateProvider = timerStateProvider
    }

    fun setTimerActionProvider(timerActionProvider: CameraTimerActionProvider) {
        this.timerActionProvider = timerActionProvider
    }

    /**
     * This setter and the other supports-setters below only store the flag. Visibility changes
     * happen on the next invalidate pass that reads the flag, for example invalidateFlashlight
     * after a facing change.
     */
    fun setSupportsFlashlight(supportsFlashlight: Boolean) {
        this.supportsFlashlight = supportsFlashlight
    }

    fun setSupportsMuteMic(supportsMuteMic: Boolean) {
        this.supportsMuteMic = supportsMuteMic
    }

    fun setSupportsPip(supportsPip: Boolean) {
        this.supportsPip = supportsPip
    }

    fun setSupportsSpeedRecording(supportsSpeedRecording: Boolean) {
        this.supportsSpeedRecording = supportsSpeedRecording
    }

    fun setSupportsExternalMusic(supportsExternalMusic: Boolean) {
        this.supportsExternalMusic = supportsExternalMusic
    }

    fun setSupportsSwitchFacing(supportsSwitchFacing: Boolean) {
        this.supportsSwitchFacing = supportsSwitchFacing
    }

    fun setSupportsAudioForPhoto(supportsAudioForPhoto: Boolean) {
        this.supportsAudioForPhoto = supportsAudioForPhoto
    }

    fun setSupportsGallery(supportsGallery: Boolean) {
        this.supportsGallery = supportsGallery
    }

    fun setSupportsMultiRecords(supportsMultiRecords: Boolean) {
        this.supportsMultiRecords = supportsMultiRecords
    }

    fun setSupportsAllRecordingMode(supportsAllRecordingMode: Boolean) {
        this.supportsAllRecordingMode = supportsAllRecordingMode
    }

    fun setSupportsMaxDurationSwitcher(supportsMaxDurationSwitcher: Boolean) {
        this.supportsMaxDurationSwitcher = supportsMaxDurationSwitcher
    }

    /**
     * Reads every styled attribute, fills the icon arrays and speed maps, and then recycles the
     * TypedArray. Only after that does it run invalidateState and build the speed picker, effects
     * list and LUT slider, because those steps index the arrays filled above.
     */
    init {
        // Lets children such as the sliding panels draw outside their own bounds within this
        // layout.
        clipChildren = false
        val attributes =
            context.obtainStyledAttributes(attrs, R.styleable.CameraOverlayView)

        maskResourcesArray = intArrayOf(
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_mask_off,
                CoreUiR.drawable.ic_default
            ),
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_mask_on,
                CoreUiR.drawable.ic_default
            )
        )

        // Description position comes from the theme's cameraActionButtonStyle rather than from
        // this view's attributes; NONE is the fallback.
        val descriptionPosId = context.getIntFromOuterStyle(
            R.attr.cameraActionButtonStyle,
            CoreUiR.attr.descriptionPosition,
            TitledImageView.DescriptionPosition.NONE.id
        )

        alignIcons(TitledImageView.DescriptionPosition.getFromId(descriptionPosId))

        beautyResourcesArray = intArrayOf(
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_beauty_off,
                CoreUiR.drawable.ic_default
            ),
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_beauty_on,
                CoreUiR.drawable.ic_default
            )
        )

        greenScreenResourcesArray = intArrayOf(
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_green_screen_off,
                CoreUiR.drawable.ic_default
            ),
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_green_screen_on,
                CoreUiR.drawable.ic_default
            )
        )

        flashLightResourcesArray = intArrayOf(
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_flashlight_off,
                CoreUiR.drawable.ic_default
            ),
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_flashlight_on,
                CoreUiR.drawable.ic_default
            )
        )

        pipResourcesArray = intArrayOf(
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_pip_off,
                CoreUiR.drawable.ic_default
            ),
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_pip_on,
                CoreUiR.drawable.ic_default
            )
        )

        musicResourcesArray = intArrayOf(
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_music_off,
                CoreUiR.drawable.ic_default
            ),
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_music_on,
                CoreUiR.drawable.ic_default
            )
        )

        switchResourcesArray = intArrayOf(
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_camera_switch_off,
                CoreUiR.drawable.ic_default
            ),
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_camera_switch_on,
                CoreUiR.drawable.ic_default
            )
        )

        colorEffectResourcesArray = intArrayOf(
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_color_off,
                CoreUiR.drawable.ic_default
            ),
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_color_on,
                CoreUiR.drawable.ic_default
            )
        )

        muteMicResourcesArray = intArrayOf(
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_mute_mic_off,
                CoreUiR.drawable.ic_default
            ),
            attributes.getResourceId(
                R.styleable.CameraOverlayView_icon_mute_mic_on,
                CoreUiR.drawable.ic_default
            )
        )

        val speedX05 = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_recording_speed_x0_5,
            CoreUiR.drawable.ic_default
        )
        val speedX1 = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_recording_speed_x1,
            CoreUiR.drawable.ic_default
        )
        val speedX2 = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_recording_speed_x2,
            CoreUiR.drawable.ic_default
        )
        val speedX3 = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_recording_speed_x3,
            CoreUiR.drawable.ic_default
        )
        val speedX05Selected = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_recording_speed_x0_5_selected,
            CoreUiR.drawable.ic_default
        )
        val speedX1Selected = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_recording_speed_x1_selected,
            CoreUiR.drawable.ic_default
        )
        val speedX2Selected = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_recording_speed_x2_selected,
            CoreUiR.drawable.ic_default
        )
        val speedX3Selected = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_recording_speed_x3_selected,
            CoreUiR.drawable.ic_default
        )
        // Normal and selected speed icons are stored under the same CameraSpeed keys so
        // setRecordingSpeedIcon can switch sets by key.
        speedRecordingResourcesMap[CameraSpeed.X05] = speedX05
        speedRecordingResourcesMap[CameraSpeed.X1] = speedX1
        speedRecordingResourcesMap[CameraSpeed.X2] = speedX2
        speedRecordingResourcesMap[CameraSpeed.X3] = speedX3
        speedRecordingResourcesSelectedMap[CameraSpeed.X05] = speedX05Selected
        speedRecordingResourcesSelectedMap[CameraSpeed.X1] = speedX1Selected
        speedRecordingResourcesSelectedMap[CameraSpeed.X2] = speedX2Selected
        speedRecordingResourcesSelectedMap[CameraSpeed.X3] = speedX3Selected
        val timerItem = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_timer,
            CoreUiR.drawable.ic_default
        )
        cameraOverlayBinding.cameraOverlayTimerBtn.setImageResource(timerItem)

        val backItem = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_back,
            CoreUiR.drawable.ic_default
        )
        cameraOverlayBinding.cameraOverlayBackView.setImageResource(backItem)
        // The same back icon is used for the overlay back button and for the config viewer's close
        // button.
        cameraOverlayBinding.viewCameraConfigViewer.cameraConfigViewerCloseView.setImageResource(backItem)

        removeLastPieceIconRes = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_remove_last_piece,
            CoreUiR.drawable.ic_default
        )
        cameraOverlayBinding.cameraOverlayDeleteLastBtn.setImageResource(removeLastPieceIconRes)

        galleryEmptyRes = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_empty_gallery,
            CoreUiR.drawable.ic_default
        )

        // Defaults to 0f, which gives square gallery previews.
        iconGalleryRadius = attributes
            .getDimension(R.styleable.CameraOverlayView_icon_gallery_radius, 0f)

        galleryBackgroundRes = attributes.getResourceId(
            R.styleable.CameraOverlayView_icon_gallery_background,
            0
        )

        val topGradientRes =
            attributes.getResourceId(R.styleable.CameraOverlayView_camera_gradient_top, 0)
        val bottomGradientRes =
            attributes.getResourceId(R.styleable.CameraOverlayView_camera_gradient_bottom, 0)

        // Each gradient is shown only when its attribute names a drawable; otherwise the view
        // keeps the visibility set in the layout.
        if (topGradientRes != 0) {
            cameraOverlayBinding.cameraTopFadeGradient.run {
                setImageResource(topGradientRes)
                visibility = View.VISIBLE
            }
        }
        if (bottomGradientRes != 0) {
            cameraOverlayBinding.cameraBottomFadeGradient.run {
                setImageResource(bottomGradientRes)
                visibility = View.VISIBLE
            }
        }

        musicIconPosition = MusicIconPosition.getPositionById(
            attributes.getInt(
                R.styleable.CameraOverlayView_icon_music_screen_position,
                MusicIconPosition.LEFT.posId
            )
        )
        // Hides whichever music button is not selected, so only the button returned by
        // getMusicIconView can appear.
        switchMusicIcon()

        showTrackName = attributes
            .getBoolean(R.styleable.CameraOverlayView_icon_music_show_track_name, false)

        // drawer effect list
        val backgroundResIdEffectListView = attributes.getResourceId(
            R.styleable.CameraOverlayView_camera_effects_list_background,
            0
        )
        cameraOverlayBinding.cameraEffectsParentView.setBackgroundResource(
            backgroundResIdEffectListView
        )

        // beauty intensity view
        cameraOverlayBinding.beautyIntensityParentView.setBackgroundResource(
            backgroundResIdEffectListView
        )

        // drawer speed picker
        cameraOverlayBinding.cameraOverlaySpeedPickerParentView.setBackgroundResource(
            attributes.getResourceId(
                R.styleable.CameraOverlayView_camera_speed_picker_background,
                0
            )
        )

        animateCameraSwitch = attributes.getBoolean(
            R.styleable.CameraOverlayView_icon_camera_switch_animate,
            true
        )

        speedFirstBackgroundRes = attributes.getResourceId(
            R.styleable.CameraOverlayView_recording_speed_first_background,
            R.drawable.bg_rounded_speed_option
        )

        // The TypedArray must not be read after recycle(), so every attribute read sits above this
        // line.
        attributes.recycle()
        // The speed button starts with the normal X1 icon.
        speedRecordingResourcesMap[CameraSpeed.X1]?.let {
            cameraOverlayBinding.cameraOverlaySpeedBtn.setImageResource(
                it
            )
        }
        // At this point durationsList is still null, so the audio container check inside returns
        // early. No recording provider is set yet, so the record button update does nothing. Only
        // the icons and the flag-driven visibilities change.
        invalidateState()

        // One TextView per CameraSpeed, each inflated with attachToRoot false so setItems can add
        // it. The speed is stored as the view's tag, which the change callback casts back.
        val pickerItems = CameraSpeed.values().map {
            // use different instance of view for each item
            (context.layoutInflater.inflate(
                R.layout.item_speed_picker,
                cameraOverlayBinding.cameraOverlaySpeedPickerView,
                false
            ) as TextView).also { tv ->
                tv.tag = it
                tv.setText(it.textRes)
            }
        }

        // Only the first speed in CameraSpeed.values() order gets the special background.
        pickerItems.first().setBackgroundResource(speedFirstBackgroundRes)
        cameraOverlayBinding.cameraOverlaySpeedPickerView.setItems(pickerItems)
        cameraOverlayBinding.cameraOverlaySpeedPickerView.setChangeCallback(object : ItemPickerView.ActionCallback {
            override fun onSelectionChanged(view: View) {
                actionCallback?.onSpeedChanged(view.tag as CameraSpeed)
            }
        })

        // Horizontal strip of effects. Removing the item animator stops submitList updates from
        // playing change animations.
        cameraOverlayBinding.cameraEffectsRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        cameraOverlayBinding.cameraEffectsRv.adapter = effectsAdapter
        cameraOverlayBinding.cameraEffectsRv.itemAnimator = null
        // LUT intensity is progress divided by the bar's max: progress 50 with max 100 sends 0.5.
        // fromUser is not checked, so the progress set in enableLutProgress also reaches
        // onLutIntensityChanged.
        cameraOverlayBinding.lutIntensitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val intensity: Float = progress.toFloat() / cameraOverlayBinding.lutIntensitySeekBar.max.toFloat()
                actionCallback?.onLutIntensityChanged(intensity)
                cameraOverlayBinding.lutIntensityValue.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    /**
     * Applies the start-margin dimension to both guidelines and ties the left-bottom and top-right
     * icon containers to them. Only the non-BOTTOM branch also sets START gravity on the
     * left-bottom container.
     */
    private fun alignIcons(titledImagePosition: TitledImageView.DescriptionPosition) {
        cameraOverlayBinding.run {
            val margin = context.resources
                .getDimensionPixelSize(CoreUiR.dimen.camera_action_icon_start_margin)
            guidelineRight.setGuidelineEnd(margin)

            when (titledImagePosition) {
                TitledImageView.DescriptionPosition.BOTTOM -> {
                    guidelineLeft.setGuidelineBegin(margin)

                    // Cloning copies the layout's current constraints, so applyTo changes only the
                    // two connections made here.
                    ConstraintSet().apply {
                        clone(root as ConstraintLayout)

                        connect(
                            cameraOverlayLeftBottomIconsContainer.id, ConstraintSet.START,
                            guidelineLeft.id, ConstraintSet.START
                        )
                        connect(
                            cameraOverlayTopRightIconsContainer.id, ConstraintSet.END,
                            guidelineRight.id, ConstraintSet.END
                        )
                        applyTo(root as ConstraintLayout)
                    }
                }
                else -> {
                    guidelineLeft.setGuidelineBegin(margin)
                    cameraOverlayLeftBottomIconsContainer.gravity = Gravity.START

                    ConstraintSet().apply {
                        clone(root as ConstraintLayout)

                        connect(
                            cameraOverlayLeftBottomIconsContainer.id, ConstraintSet.START,
                            guidelineLeft.id, ConstraintSet.START
                        )
                        connect(
                            cameraOverlayTopRightIconsContainer.id, ConstraintSet.END,
                            guidelineRight.id, ConstraintSet.END
                        )
                        applyTo(root as ConstraintLayout)
                    }
                }
            }
        }
    }

    /**
     * Scrolls the effects list to the first checked effect. An index of 0 is skipped unless
     * forceCenterIfFirst is set: a checked item at index 3 scrolls to 3, while one at index 0 with
     * forceCenterIfFirst false leaves the list where it is.
     */
    private fun scrollToEffect(dataSet: List<CheckableArEffect>, forceCenterIfFirst: Boolean) {
        val indexPendingEffect = dataSet.indexOfFirst { it.checked }
        if (indexPendingEffect > 0 || forceCenterIfFirst) { // don't scroll to first item
            cameraOverlayBinding.cameraEffectsRv.scrollToPosition(indexPendingEffect)
        }
    }

    /**
     * Refreshes every flag-driven icon and visibility in one pass; called once, at the end of
     * init.
     */
    private fun invalidateState() {
        invalidateMusicIcon()
        invalidateBeautificationView()
        invalidateGreenScreenView()
        invalidateFlashlight()
        invalidatePipBtn()
        invalidateMaskEffectBtn()
        invalidateCameraFacingSwitcher()
        invalidateColorEffectBtn()
        invalidateMicrophoneView()
        invalidateSpeedView()
        invalidateRecordButton()
    }

    /**
     * Updates the duration-dependent controls. Delete-last appears only with recorded segments and
     * multi-record support. The gallery shows when nothing is recorded, next otherwise. Next is
     * activated only when the callback reports it is available, and stays inactive without a
     * callback.
     */
    private fun invalidateStateBehaviour() {
        // delete last btn
        cameraOverlayBinding.cameraOverlayDeleteLastBtn.visibility =
            if (!isDurationListEmpty() && supportsMultiRecords) View.VISIBLE else View.GONE

        invalidateIntervalButton()

        showGalleryOrNextBtn(isDurationListEmpty())

        // next btn
        cameraOverlayBinding.cameraOverlayNextBtn.isActivated = actionCallback?.isNextAvailable() ?: false
    }

    /**
     * Changes nothing when the max-duration switcher is unsupported, so the button keeps whatever
     * visibility it had.
     */
    private fun invalidateIntervalButton() {
        if (supportsMaxDurationSwitcher) {
            cameraOverlayBinding.timeIntervalBtn.visibility = if (showTimeIntervalButton()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Gallery and its label need both an empty duration list and gallery support. Next shows
     * whenever showGalleryBtn is false, so the two never appear together.
     */
    private fun showGalleryOrNextBtn(showGalleryBtn: Boolean) {
        cameraOverlayBinding.cameraOverlayGalleryBtn.run {
            setVisibleOrGoneWithAlpha(showGalleryBtn && supportsGallery)
            isClickable = showGalleryBtn && supportsGallery
        }
        cameraOverlayBinding.cameraOverlayGalleryTv.run {
            setVisibleOrGoneWithAlpha(showGalleryBtn && supportsGallery)
        }
        cameraOverlayBinding.cameraOverlayNextBtn.setVisibleOrGoneWithAlpha(!showGalleryBtn)
    }

    /**
     * Speed button and picker panel appear only in video mode with speed support and without PiP
     * support.
     */
    private fun invalidateSpeedView() {
        cameraOverlayBinding.cameraOverlaySpeedBtn.visibility =
            if (supportsSpeedRecording && !supportsPip && recordMode == RecordMode.Video) {
                View.VISIBLE
            } else {
                View.GONE
            }

        cameraOverlayBinding.cameraOverlaySpeedPickerParentView.visibility =
            if (supportsSpeedRecording && !supportsPip && recordMode == RecordMode.Video) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * Updates speedOptionsShown before re-applying the icon, so setRecordingSpeedIcon takes the
     * map that matches the new open or closed state.
     */
    private fun showSpeedOptions(show: Boolean) {
        showSpeedOptionsBehaviour(show)
        speedOptionsShown = show
        selectedCameraSpeed?.let(::setRecordingSpeedIcon)
    }

    /**
     * The closed picker is made INVISIBLE rather than GONE, so it keeps its layout space. The
     * speed button hides its description while the picker is open.
     */
    private fun showSpeedOptionsBehaviour(show: Boolean) {
        if (show) {
            cameraOverlayBinding.cameraOverlaySpeedBtn.setDescriptionVisibility(false)
            cameraOverlayBinding.cameraOverlaySpeedPickerView.visibility = View.VISIBLE
        } else {
            cameraOverlayBinding.cameraOverlaySpeedPickerView.visibility = View.INVISIBLE
            cameraOverlayBinding.cameraOverlaySpeedBtn.setDescriptionVisibility(true)
        }
    }

    /**
     * The interval button needs no recorded segments, no PiP support and video mode. Any recorded
     * segment hides it.
     */
    private fun showTimeIntervalButton() = when {
        !isDurationListEmpty() -> false
        supportsPip -> false
        recordMode != RecordMode.Video -> false
        else -> true
    }

    private fun invalidateBeautificationView() {
        cameraOverlayBinding.cameraOverlayBeautyBtn.setImageResource(beautyResourcesArray[beautyEnabled.intValue()])
        cameraOverlayBinding.cameraOverlayBeautyBtn.isActivated = beautyEnabled
    }

    private fun invalidateGreenScreenView() {
        cameraOverlayBinding.cameraOverlayGreenScreenBtn.setImageResource(greenScreenResourcesArray[greenScreenEnabled.intValue()])
        cameraOverlayBinding.cameraOverlayGreenScreenBtn.isActivated = greenScreenEnabled
    }

    /**
     * The flashlight button appears only when the camera allows it (the back camera, via
     * allowedFlashlight) and support is set.
     */
    private fun invalidateFlashlight() = cameraOverlayBinding.run {
        cameraOverlayFlashlightBtn.setImageResource(flashLightResourcesArray[flashlightEnabled.intValue()])
        cameraOverlayFlashlightBtn.isActivated = flashlightEnabled
        cameraOverlayFlashlightBtn.visibility =
            if (flashlightAllowed && supportsFlashlight) View.VISIBLE else View.GONE
    }

    /**
     * Called from setCameraFacing. It does not clear flashlightEnabled, so the previous on or off
     * icon returns when the back camera comes back.
     */
    private fun allowedFlashlight(allowed: Boolean) {
        flashlightAllowed = allowed
        invalidateFlashlight()
    }

    private fun invalidatePipBtn() {
        cameraOverlayBinding.cameraOverlayPipBtn.setImageResource(pipResourcesArray[pipEnabled.intValue()])
        cameraOverlayBinding.cameraOverlayPipBtn.isActivated = pipEnabled
    }

    private fun invalidateMaskEffectBtn() {
        cameraOverlayBinding.cameraOverlayMasksBtn.setImageResource(maskResourcesArray[maskApplied.intValue()])
        cameraOverlayBinding.cameraOverlayMasksBtn.isActivated = maskApplied
    }

    private fun invalidateColorEffectBtn() {
        cameraOverlayBinding.cameraOverlayColorEffectsBtn.setImageResource(colorEffectResourcesArray[colorEffectApplied.intValue()])
        cameraOverlayBinding.cameraOverlayColorEffectsBtn.isActivated = colorEffectApplied
    }

    private fun invalidateMicrophoneView() {
        cameraOverlayBinding.cameraOverlayMuteMicBtn.setImageResource(muteMicResourcesArray[muteMicEnabled.intValue()])
        cameraOverlayBinding.cameraOverlayMuteMicBtn.isActivated = muteMicEnabled
        cameraOverlayBinding.cameraOverlayMuteMicBtn.visibility =
            if (supportsMuteMic && (recordMode == RecordMode.Video)) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    private fun invalidateCameraFacingSwitcher() {
        cameraOverlayBinding.cameraOverlaySwitchBtn.setImageResource(switchResourcesArray[isCameraFacingBack.intValue()])
    }

    /**
     * Passes force = false, so music visibility is recalculated only once a duration list exists.
     */
    private fun invalidateMusicIcon() {
        getMusicIconView().setImageResource(musicResourcesArray[(musicTrackName != null).intValue()])
        getMusicIconView().isActivated = musicTrackName != null
        invalidateAudioContainer(false)
    }

    /**
     * Resets whichever record-button state machine matches the current mode.
     */
    private fun invalidateRecordButton() {
        if (recordMode == RecordMode.Video) {
            recordingAnimationProvider?.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.Idle)
        } else {
            recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Idle)
        }
    }

    /**
     * Shows the music control when a track is applied or nothing is recorded. Example: durations
     * [1200, 800] with no track hides it. When photos take no audio but external music is
     * supported, video mode is also required. The background follows the icon, delete needs a
     * visible icon and an applied track, and both fade as disabled once segments exist.
     */
    private fun invalidateAudioContainer(force: Boolean) {
        if (durationsList == null && !force) {
            SdkLogger.debug(TAG, "invalidateAudioContainer - not available")
            return
        }

        val musicAvailable = audioTrackApplied || isDurationListEmpty()

        if (!supportsAudioForPhoto && supportsExternalMusic) {
            getMusicIconView().visibility =
                if ((recordMode == RecordMode.Video) && musicAvailable) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        } else {
            getMusicIconView().visibility =
                if (supportsExternalMusic && musicAvailable) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

        cameraOverlayBinding.cameraOverlayMusicTopBtnBackground.visibility =
            getMusicIconView().visibility
        cameraOverlayBinding.cameraOverlayMusicDeleteBtn.visibility =
            if ((getMusicIconView().visibility == View.VISIBLE) && audioTrackApplied) {
                View.VISIBLE
            } else {
                View.GONE
            }
        getMusicIconView().setEnabledAlfa(isDurationListEmpty())
        cameraOverlayBinding.cameraOverlayMusicDeleteBtn.setEnabledAlfa(isDurationListEmpty())
    }

    /**
     * Both null and an empty list count as empty.
     */
    private fun isDurationListEmpty() = durationsList.isNullOrEmpty()

    /**
     * The listener is detached before the slide-out so no intensity changes leak while hidden. The
     * panel becomes INVISIBLE only when the animation ends.
     */
    private fun hideBeautyIntensity() {
        cameraOverlayBinding.intensitySeekBar.setOnSeekBarChangeListener(null)
        animate(
            cameraOverlayBinding.beautyIntensityParentView.shiftToBottomAnimator(),
            onEnd = {
                cameraOverlayBinding.beautyIntensityParentView.visibility = View.INVISIBLE
            }
        )
    }

    /**
     * Syncs the label to the current progress, then reattaches the listener. The panel is moved
     * down by its own measured height and slides back up, becoming visible as the animation
     * starts.
     */
    private fun showBeautyIntensity() {
        cameraOverlayBinding.run {
            intensityValue.text = context.getString(
                R.string.number_percent,
                intensitySeekBar.progress
            )
            intensitySeekBar.setOnSeekBarChangeListener(beautySeekbarListener)
            beautyIntensityParentView.run {
                translationY = 1f * measuredHeight
                animate(
                    shiftToTopAnimator(),
                    onStart = {
                        beautyIntensityParentView.visibility = View.VISIBLE
                    }
                )
            }
        }
    }

    /**
     * Same slide-up pattern as the beauty panel: it starts one measured height below its resting
     * place and is made visible at animation start.
     */
    private fun showEffects() {
        cameraOverlayBinding.cameraEffectsParentView.run {
            translationY = 1f * measuredHeight
            animate(
                shiftToTopAnimator(),
                onStart = {
                    cameraOverlayBinding.cameraEffectsParentView.visibility = View.VISIBLE
                }
            )
        }
    }

    private fun hideEffects() {
        animate(
            cameraOverlayBinding.cameraEffectsParentView.shiftToBottomAnimator(),
            onEnd = {
                cameraOverlayBinding.cameraEffectsParentView.visibility = View.INVISIBLE
            }
        )
    }

    /**
     * Shows remaining time through the timeline formatter, or an empty label when no formatter is
     * set or it returns null.
     */
    private fun onRemainingTimeUpdateBehaviour(remainingRecordingTimeMs: Long) {
        if (supportRemainingTime) {
            val remainingTime = if (timelineDurationFormatter == null) {
                EMPTY_TEXT
            } else {
                timelineDurationFormatter?.format(remainingRecordingTimeMs) ?: EMPTY_TEXT
            }
            this@CameraOverlayView.cameraOverlayBinding.cameraOverlayRemainingTime.text =
                remainingTime
        }
    }

    /**
     * Unlike invalidateMicrophoneView this leaves visibility alone; it only blocks clicks and dims
     * the button to 0.3 alpha.
     */
    fun allowMicInteraction(flag: Boolean) {
        cameraOverlayBinding.cameraOverlayMuteMicBtn.isClickable = flag
        cameraOverlayBinding.cameraOverlayMuteMicBtn.alpha = if (flag) 1f else 0.3f
    }

    fun enableGreenScreen(enabled: Boolean) {
        greenScreenEnabled = enabled
        invalidateGreenScreenView()
    }

    fun enableBeautification(enabled: Boolean) {
        beautyEnabled = enabled
        invalidateBeautificationView()
    }

    /**
     * Ignored while the flashlight is not allowed, that is on the front camera, so a request made
     * then is not remembered.
     */
    fun enableFlashlight(enabled: Boolean) {
        if (!flashlightAllowed) return
        flashlightEnabled = enabled
        invalidateFlashlight()
    }

    fun enableExposure(value: Boolean) {
        cameraOverlayBinding.cameraGesturesView.setExposureGestureEnabled(value)
    }

    /**
     * Enabling sets the bar to half its max and disabling sets it to max: with max 100 that is 50
     * or 100. Through the seek bar listener this sends 0.5 or 1.0 as LUT intensity.
     */
    private fun enableLutProgress(enabled: Boolean) {
        cameraOverlayBinding.run {
            lutIntensityValue.isEnabled = enabled
            lutIntensitySeekBar.isEnabled = enabled
            lutIntensitySeekBar.progress = if (enabled) {
                lutIntensitySeekBar.max / 2
            } else {
                lutIntensitySeekBar.max
            }
        }
    }

    fun setCameraCloseButton() {
        cameraOverlayBinding.cameraOverlayBackView.setImageResource(R.drawable.ic_camera_close)
    }

    /**
     * ACTION_DOWN starts video recording in video mode when the ActionHandler interval has passed.
     * ACTION_UP captures in photo mode. While recording, an ACTION_UP more than 800 ms after the
     * press sends a second debounced onVideoRecordingClick, so releasing after a hold stops
     * recording while a quick tap does not. Dragging above the button while recording changes
     * zoom.
     */
    private fun handlePlayButtonTouchEvent(playBtnView: View, event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                playClickedAt = System.currentTimeMillis()
                // do start recording in a time interval
                if (actionHandler.isLastTimeClickGreaterInterval()) {
                    actionHandler.lastTimeClicked = SystemClock.elapsedRealtime()
                    // send click to controller only in video mode
                    if (recordMode == RecordMode.Video) {
                        actionCallback?.onVideoRecordingClick()
                    }
                }
                // The drag reference starts at the button's top edge, not at the finger, so the
                // first zoom delta is measured from there.
                prevY = playBtnView.getLocationRect().top.toFloat()
            }
            MotionEvent.ACTION_UP -> if (recordMode == RecordMode.Photo) {
                actionCallback?.onPhotoCapturingClick()
            } else if (isVideoRecording && !recognizePlayClick()) {
                // add check to prevent multi times click
                if (actionHandler.isLastTimeClickGreaterInterval()) {
                    actionHandler.lastTimeClicked = SystemClock.elapsedRealtime()
                    actionCallback?.onVideoRecordingClick()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Zoom applies only while recording, with more than one historical sample in the
                // event, and with the finger above the button's top edge.
                if (isVideoRecording && event.historySize > 1 && event.rawY.toInt() < playBtnView.getLocationRect().top) {
                    // Moving up gives a positive delta: prevY 1500 and rawY 1450 give 50. The new
                    // rawY becomes the next reference.
                    val zoomDelta = prevY - event.rawY
                    CameraZoomHandler.calculateZoom(
                        zoomDelta
                    ) {
                        actionCallback?.onZoomChangedCallback(it)
                    }
                    prevY = event.rawY
                }
            }
        }
    }

    /**
     * True only for a tracked press lifted within DURATION_TO_RECOGNIZE_CLICK ms: down at 0 and up
     * at 300 is a click, up at 900 is not.
     */
    private fun recognizePlayClick() =
        playClickedAt != NOT_TRACKED_CLICK_TIME && System.currentTimeMillis() - playClickedAt <= DURATION_TO_RECOGNIZE_CLICK

    /**
     * While an effects, masks or beauty panel is open, touches on the switch or flashlight buttons
     * pass through unchanged. Any other touch outside the panel closes it by clicking the back
     * button and is consumed. With the speed picker open, a touch outside it closes it the same
     * way. Global rects are matched with raw screen coordinates, and the hit rect with the event's
     * own x and y.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when {
            isPhotoCapturing -> Unit
            ev != null && (cameraViewState is CameraViewState.ToggleColorEffects || cameraViewState is CameraViewState.ToggleMasks || cameraViewState is CameraViewState.ApplyingBeauty) -> {
                cameraOverlayBinding.cameraOverlaySwitchBtn.getGlobalVisibleRect(utilRect)
                if (utilRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) return super.onInterceptTouchEvent(
                    ev
                )
                cameraOverlayBinding.cameraOverlayFlashlightBtn.getGlobalVisibleRect(utilRect)
                if (utilRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) return super.onInterceptTouchEvent(
                    ev
                )
                if (cameraViewState is CameraViewState.ApplyingBeauty) {
                    cameraOverlayBinding.beautyIntensityParentView.getHitRect(utilRect)
                } else {
                    cameraOverlayBinding.cameraEffectsParentView.getHitRect(utilRect)
                }
                if (!utilRect.contains(ev.x.toInt(), ev.y.toInt())) {
                    cameraOverlayBinding.cameraOverlayBackView.performClick()
                    return true
                }
            }
            ev != null && cameraViewState is CameraViewState.SpeedOptionsOpen -> {
                cameraOverlayBinding.cameraOverlaySpeedPickerParentView.getGlobalVisibleRect(
                    utilRect
                )
                if (!utilRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    cameraOverlayBinding.cameraOverlayBackView.performClick()
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Starts the timeline with the available duration, or 0 without a callback, and plays the
     * provider's resume animation.
     */
    fun startRecordingAnimation() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.start(
            actionCallback?.getAvailableDurationMs() ?: 0L
        )
        recordingAnimationProvider?.animateResumeRecording()
    }

    private fun cancelTimerAnimation() {
        timerAnimationProvider?.cancel()
    }

    /**
     * Re-runs every mode-dependent check. The audio container is forced when photos take no audio,
     * so the music icon hides or shows even before any duration list exists.
     */
    fun setRecordMode(value: RecordMode) {
        recordMode = value
        invalidateSpeedView()
        invalidateMicrophoneView()
        invalidateIntervalButton()
        invalidateRecordButton()
        invalidateAudioContainer(!supportsAudioForPhoto)
    }

    fun getRecordMode(): RecordMode = recordMode

    fun setRemainingTimeListener(remainingTimeListener: ((Long) -> Unit)) {
        this.remainingTimeListener = remainingTimeListener
    }

    fun getRemainingTimeListener(): ((Long) -> Unit) {
        return this.remainingTimeListener
    }

    fun setSupportRemainingTime(supportRemainingTime: Boolean) {
        this.supportRemainingTime = supportRemainingTime
    }

    fun getSupportRemainingTime() = supportRemainingTime

    /**
     * Views are refreshed with the list as given, then an empty list is stored as null. That keeps
     * isDurationListEmpty true and lets prepareRecordedVideoDurations plant its placeholder later.
     */
    fun setVideoDurations(newDurations: List<Long>) {
        this.durationsList = newDurations
        invalidateStateBehaviour()
        SdkLogger.debug(TAG, "setVideoDurations")
        invalidateAudioContainer(false)
        if (durationsList.isNullOrEmpty()) {
            durationsList = null
        }
    }

    /**
     * Turns external music support off for good; nothing here turns it back on except
     * setSupportsExternalMusic.
     */
    fun hideAudioContainer() {
        SdkLogger.debug(TAG, "hideAudioContainer")
        supportsExternalMusic = false
        invalidateAudioContainer(false)
    }

    fun setSpeed(speed: CameraSpeed) {
        cameraOverlayBinding.cameraOverlaySpeedPickerView.setSelectedByTag(speed)
    }

    /**
     * Resets progress to 0 and aligns the timeline with the last recorded duration, or 0 when the
     * list is empty.
     */
    fun onVideoRecordingFinished(newDurations: List<Long>) {
        // reset recording progress
        setVideoRecordingProgress(0)
        // align the timeline with the last recorded duration
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.adjustRecordedTime(newDurations.lastOrNull()
            ?: 0L)
    }

    fun getVideoRecordingProgress() = videoRecordingProgress

    fun setVideoRecordingProgress(value: Int) {
        videoRecordingProgress = value
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.setRecordingProgress(value.toLong())
    }

    /**
     * The minimum chunk duration from the callback goes along with each added segment; 0 without a
     * callback.
     */
    fun addRecordedDuration(duration: Long) {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.addDuration(
            duration,
            actionCallback?.getMinChunkDurationMs() ?: 0L
        )
    }

    fun clearEffects() {
        effectsAdapter.clear()
    }

    /**
     * Drops the preview background and shows the empty-gallery icon with its matching content
     * description.
     */
    fun prepareEmptyGalleryIcon(): Unit = cameraOverlayBinding.cameraOverlayGalleryBtn.run {
        background = null
        setImageResource(galleryEmptyRes)
        setContentDescription(CoreUiR.string.titled_image_icon_cd_empty)
    }

    /**
     * Sets the preview background, loads the image rounded by iconGalleryRadius truncated to px,
     * and switches the content description. Without an image loader, no image is loaded.
     */
    fun prepareGalleryIconWithLastResource(sourceUri: Uri) {
        cameraOverlayBinding.cameraOverlayGalleryBtn.run {
            setImageBackgroundResource(galleryBackgroundRes)
            imageLoader?.loadImage(
                view = this.getImageView(),
                uri = sourceUri,
                cornerRadiusPx = iconGalleryRadius.toInt()
            )
            setContentDescription(CoreUiR.string.titled_image_icon_cd_resource)
        }
    }

    /**
     * With no track applied and no list yet, stores [0], so the list counts as non-empty from
     * recording start. With no track, musicAvailable then becomes false and the next audio refresh
     * hides the music icon.
     */
    private fun prepareRecordedVideoDurations() {
        if (!audioTrackApplied) {
            if (durationsList == null) {
                SdkLogger.debug(TAG, "Add empty recording")
                durationsList = listOf(0L)
            }
        }
    }

    fun getCameraViewState(): CameraViewState {
        return cameraViewState
    }

    /**
     * Dispatches on the new state. Most branches apply its OverlayViewsStates; the
     * SpeedOptionsOpen branch only opens the picker. Returning to Normal looks at the still-stored
     * previous state to close panels or stop animations. The field is updated only at the end, so
     * every branch sees the old state.
     */
    fun setCameraViewState(newState: CameraViewState) {
        if (newState is CameraViewState.ApplyingBeauty) {
            invalidateOverlayViews(newState.states)
            showBeautyIntensity()
        } else if (newState is CameraViewState.ToggleMasks) {
            invalidateOverlayViews(newState.states)
            cameraOverlayBinding.cameraEffectsLabel.setText(R.string.label_camera_effects_mask)
            showEffects()
        } else if (newState is CameraViewState.ToggleColorEffects) {
            invalidateOverlayViews(newState.states)
            cameraOverlayBinding.cameraEffectsLabel.setText(R.string.label_camera_effects_luts)
            showEffects()
        } else if (newState is CameraViewState.PipSettingsOpen) {
            invalidateOverlayViews(newState.states)
        } else if (newState is CameraViewState.SpeedOptionsOpen) {
            showSpeedOptions(true)
        } else if (newState is CameraViewState.TimerOpen) {
            invalidateOverlayViews(newState.states)
        } else if (newState is CameraViewState.RecordingVideo) {
            // Runs before invalidateOverlayViews below, so the audio container already sees a
            // non-null list.
            prepareRecordedVideoDurations()
            // Skips restarting the animation when isVideoRecording is already true, for example
            // after the provider's start callback set it.
            if (!isVideoRecording) {
                isVideoRecording = true
                recordingAnimationProvider?.setRecordingVideoState(
                    CameraRecordingAnimationProvider.VideoState.StartRecord(
                        actionCallback?.getMaxDurationMs()
                            ?: 0L, actionCallback?.getAvailableDurationMs() ?: 0L
                    )
                )
            }
            // onStartRecording is called on every entry into this state, even when the animation
            // was already running.
            actionCallback?.onStartRecording()
            invalidateOverlayViews(newState.states)
        } else if (newState is CameraViewState.RecordingWithTimerVideo) {
            // The animation is put into StartRecord before the countdown plays; actual recording
            // waits for onFinishVideoCountdown from the timer listener.
            isVideoRecording = true
            recordingAnimationProvider?.setRecordingVideoState(
                CameraRecordingAnimationProvider.VideoState.StartRecord(
                    actionCallback?.getMaxDurationMs()
                        ?: 0L, actionCallback?.getAvailableDurationMs() ?: 0L
                )
            )
            playTimerAnimation(true, newState.timerEntry)
            invalidateOverlayViews(newState.states)
        } else if (newState is CameraViewState.CapturingPhoto) {
            isPhotoCapturing = true
            recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Capture)
            invalidateOverlayViews(newState.states)
        } else if (newState is CameraViewState.CapturingWithTimerPhoto) {
            isPhotoCapturing = true
            recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Countdown)
            playTimerAnimation(false, newState.timerEntry)
            invalidateOverlayViews(newState.states)
        } else if (newState is CameraViewState.Normal) {
            invalidateOverlayViews(newState.states)
            when (cameraViewState) {
                is CameraViewState.Normal -> Unit
                is CameraViewState.ApplyingBeauty -> {
                    hideBeautyIntensity()
                }
                is CameraViewState.ToggleMasks, is CameraViewState.ToggleColorEffects -> {
                    hideEffects()
                }
                is CameraViewState.TimerOpen -> Unit
                is CameraViewState.SpeedOptionsOpen -> {
                    showSpeedOptions(false)
                }
                is CameraViewState.PipSettingsOpen -> Unit
                is CameraViewState.CapturingPhoto -> {
                    isPhotoCapturing = false
                    recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Idle)
                }
                is CameraViewState.CapturingWithTimerPhoto -> {
                    // The countdown is cancelled first, then the provider goes through
                    // StopCountdown before Idle.
                    cancelTimerAnimation()
                    isPhotoCapturing = false
                    recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.StopCountdown)
                    recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Idle)
                }
                is CameraViewState.RecordingVideo -> {
                    isVideoRecording = false
                    recordingAnimationProvider?.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.StopRecord)
                }
                is CameraViewState.RecordingWithTimerVideo -> {
                    cancelTimerAnimation()
                    isVideoRecording = false
                    recordingAnimationProvider?.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.StopRecord)
                    // invalidateOverlayViews above ran while isVideoRecording was still true and
                    // hid the interval button, so it is re-evaluated now that recording is off.
                    invalidateIntervalButton()
                }
            }
        }
        this.cameraViewState = newState
    }

    fun setMaskApplied(applied: Boolean) {
        this.maskApplied = applied
        invalidateMaskEffectBtn()
    }

    fun getEffectTypeId(): Int? = effectsAdapter.typeId

    fun setColorEffectApplied(applied: Boolean) {
        colorEffectApplied = applied
        invalidateColorEffectBtn()
    }

    /**
     * Records whether a track is applied. The delete button appears only when the top music button
     * is visible, regardless of which music button is live.
     */
    fun setTrackDeleteVisibility(hasTrack: Boolean) {
        audioTrackApplied = hasTrack
        cameraOverlayBinding.cameraOverlayMusicDeleteBtn.visibility =
            if (cameraOverlayBinding.cameraOverlayMusicTopBtn.visibility == View.VISIBLE && hasTrack) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    fun markDeletableEntry() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.markDeletableEntry()
    }

    /**
     * With track names shown and both values given, the name goes at the start. If the music view
     * has no subtitle slot, name and subtitle merge as "name - subtitle" (or the name alone when
     * the subtitle is empty) and the subtitle is cleared. A null name shows the default music
     * description. The stored name then drives the on or off icon.
     */
    fun setTrackName(trackName: String?, subtitle: String?) {
        var trackSubtitle = subtitle
        musicTrackName = trackName

        if (showTrackName) {
            if (trackName != null && trackSubtitle != null) {
                getMusicIconView().setDescriptionGravity(Gravity.START)
                if (!getMusicIconView().getSubtitleAvailable()) {
                    musicTrackName = trackName
                    if (trackSubtitle.isNotEmpty()) {
                        musicTrackName = "$trackName - $trackSubtitle"
                    }
                    trackSubtitle = EMPTY_TEXT
                }
            }

            getMusicIconView().setDescription(
                musicTrackName ?: context.getString(
                    R.string.control_description_music
                )
            )
            getMusicIconView()
                .setSubtitle(trackSubtitle ?: EMPTY_TEXT)
        }

        invalidateMusicIcon()
    }

    fun setCameraInfoText(infoText: String) {
        viewCameraConfigViewerBinding.cameraConfigViewerText.text = infoText
    }

    /**
     * Allows the flashlight only on the back camera, rotates the switch icon when that is enabled,
     * and updates its content description before refreshing the icon.
     */
    fun setCameraFacing(newFacing: CameraFacing) {
        isCameraFacingBack = newFacing == CameraFacing.BACK
        allowedFlashlight(isCameraFacingBack)
        if (animateCameraSwitch) {
            animateIconByFacing(newFacing)
        }
        cameraOverlayBinding.cameraOverlaySwitchBtn.contentDescription =
            context.getString(
                if (isCameraFacingBack) {
                    R.string.camera_mode_back
                } else {
                    R.string.camera_mode_front
                }
            )
        invalidateCameraFacingSwitcher()
    }

    fun setCameraFps(fps: Int) {
        cameraOverlayBinding.cameraOverlayCameraFpsView.text = "Camera fps: $fps"
    }

    fun setRenderFps(fps: Int) {
        cameraOverlayBinding.cameraOverlayRenderFpsView.text = "Render fps: $fps"
    }

    /**
     * One frame at 30 fps is 1000 / 30 = 33 ms. An exposure time of 40 ms gets the first color and
     * 20 ms the second. The Long ARGB literal is narrowed to Int for setTextColor.
     */
    fun setExposureInfo(iso: Int, time: Int) {
        cameraOverlayBinding.cameraOverlayExposureInfo.text = "Iso=$iso  ${time}ms"
        val frameDurationMs = TimeUnit.SECONDS.toMillis(1L) / FRAME_PER_SECOND
        val warningColor = if (time >= frameDurationMs) 0xFFFF00FF else 0xFFFFFF00
        cameraOverlayBinding.cameraOverlayExposureInfo.setTextColor(warningColor.toInt())
    }

    fun setCameraGestureCallback(cameraGestureCallback: CameraGesturesView.CameraGestureCallback) {
        cameraOverlayBinding.cameraGesturesView.setCameraGestureCallback(cameraGestureCallback)
    }

    fun deleteLast() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.deleteLast()
    }

    fun deleteVideoRecordedEntries() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.clear()
    }

    fun resetDeletableEntry() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.resetDeletableEntry()
    }

    /**
     * Appliances ActionHandler to avoid actions twice on multi times click while using this control
     * For example - avoid triple times start recording
     */
    fun setActionPerIntervalHandler(actionHandler: ActionHandler) {
        this.actionHandler = actionHandler
    }

    fun setTimeLineMode(timeLineMode: TimeLineRecorderView.TimeLineMode) {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.setTimeLineMode(timeLineMode)
    }

    /**
     * Updates icon and activation but not visibility, which invalidateMicrophoneView and
     * invalidateOverlayViews control.
     */
    fun setMuteMicEnabled(enabled: Boolean) {
        muteMicEnabled = enabled
        cameraOverlayBinding.cameraOverlayMuteMicBtn.setImageResource(muteMicResourcesArray[enabled.intValue()])
        cameraOverlayBinding.cameraOverlayMuteMicBtn.isActivated = enabled
    }

    /**
     * Rotates the switch button's inner image to -180 degrees for front and 0 for back over 300
     * ms. Other facings return without animating.
     */
    private fun animateIconByFacing(facing: CameraFacing) {
        when (facing) {
            CameraFacing.FRONT
            -> ROTATION_FACING_FRONT
            CameraFacing.BACK
            -> ROTATION_FACING_BACK
            else -> return
        }.let { rotationAngle ->
            cameraOverlayBinding.cameraOverlaySwitchBtn.getImageView().animate().rotation(rotationAngle)
                .setDuration(DURATION_CHANGE_FACING)
        }
    }

    /**
     * Stores the speed and picks its icon from the selected or normal map. The button is activated
     * for any speed other than DEFAULT. A speed missing from the map changes neither icon nor
     * activation.
     */
    fun setRecordingSpeedIcon(cameraSpeed: CameraSpeed) {
        selectedCameraSpeed = cameraSpeed
        val resource: Int? = if (speedOptionsShown) {
            speedRecordingResourcesSelectedMap[cameraSpeed]
        } else {
            speedRecordingResourcesMap[cameraSpeed]
        }
        resource?.let {
            cameraOverlayBinding.cameraOverlaySpeedBtn.setImageResource(resource)
            val isActivated = cameraSpeed != CameraSpeed.DEFAULT
            cameraOverlayBinding.cameraOverlaySpeedBtn.isActivated = isActivated
        }
    }

    /**
     * Hides the button that is not in use; the chosen button keeps its layout visibility until the
     * audio checks run.
     */
    private fun switchMusicIcon() {
        when (musicIconPosition) {
            MusicIconPosition.LEFT -> {
                cameraOverlayBinding.cameraOverlayMusicTopBtn.visibility = View.GONE
            }
            MusicIconPosition.TOP -> {
                cameraOverlayBinding.cameraOverlayMusicBottomBtn.visibility = View.GONE
            }
        }
    }

    /**
     * Every music visibility, icon and description update goes through this, so only the button
     * for musicIconPosition changes.
     */
    fun getMusicIconView(): TitledImageView = when (musicIconPosition) {
        MusicIconPosition.TOP -> cameraOverlayBinding.cameraOverlayMusicTopBtn
        MusicIconPosition.LEFT -> cameraOverlayBinding.cameraOverlayMusicBottomBtn
    }

    fun getSupportsPip() = supportsPip

    fun getSupportsMuteMic() = supportsMuteMic

    fun getSupportsSwitchFacing() = supportsSwitchFacing

    fun getSupportsSpeedRecording() = supportsSpeedRecording

    fun getSupportsExternalMusic() = supportsExternalMusic

    fun getSupportsMultiRecords() = supportsMultiRecords

    fun getSupportsAudioForPhoto() = supportsAudioForPhoto

    fun getSupportsFlashlight() = supportsFlashlight

    fun getSupportsGallery() = supportsGallery

    fun getSupportsAllRecordingMode() = supportsAllRecordingMode

    fun getSupportsMaxDurationSwitcher() = supportsMaxDurationSwitcher

    fun getActionCallback(): OnActionCallback? = actionCallback

    fun getCameraOverlayBinding() = cameraOverlayBinding

    /**
     * Unpacks the Bundle written by onSaveInstanceState, restoring durations (null when none were
     * saved) and handing the wrapped parent state to super.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        var parcelable = state
        SdkLogger.debug(TAG, "onRestoreInstanceState")
        if (parcelable is Bundle) {
            durationsList = parcelable.getLongArray(EXTRA_DURATIONS)?.toList()
            parcelable = parcelable.getParcelable(EXTRA_VIEW_STATE)
        }
        super.onRestoreInstanceState(parcelable)
    }

    /**
     * Wraps the parent state in a Bundle. Durations are stored as a long array only when the list
     * is non-null.
     */
    override fun onSaveInstanceState(): Parcelable? {
        SdkLogger.debug(TAG, "onSaveInstanceState")
        return Bundle().also {
            durationsList?.let { durationsList ->
                it.putLongArray(EXTRA_DURATIONS, durationsList.toLongArray())
            }
            it.putParcelable(EXTRA_VIEW_STATE, super.onSaveInstanceState())
        }
    }

    fun setViewCameraConfigViewerBinding(viewCameraConfigViewerBinding: ViewCameraConfigViewerBinding) {
        this.viewCameraConfigViewerBinding = viewCameraConfigViewerBinding
    }

    fun getViewCameraConfigViewerBinding(): ViewCameraConfigViewerBinding =
        viewCameraConfigViewerBinding

    /**
     * The listener is removed before progress is set to 0, so the reset sends no
     * onBeautyIntensityChanged; showBeautyIntensity reattaches it.
     */
    fun resetBeautyIntensity() {
        cameraOverlayBinding.intensitySeekBar.setOnSeekBarChangeListener(null)
        cameraOverlayBinding.intensitySeekBar.progress = 0
    }

    /**
     * Shows the timer container and tells the shared listener whether this countdown is for video
     * before attaching it and starting the countdown.
     */
    private fun playTimerAnimation(isForVideo: Boolean, timerState: TimerEntry) {
        cameraOverlayBinding.cameraOverlayTimerContainer.visibility = View.VISIBLE
        startTimerAnimatorListener.setForVideo(isForVideo)
        timerAnimationProvider?.run {
            setCallback(startTimerAnimatorListener)
            animate(timerState)
        }
    }

    /**
     * A single listener reused for every countdown. It is created during construction after the
     * init block, which never uses it. isForVideo decides what the end of the countdown triggers.
     */
    private val startTimerAnimatorListener = object : AnimatorCallback {
        private var isForVideo = true

        // Both onAnimationStart overloads start the timer updates, whichever form the animator
        // calls.
        override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
            timerUpdateProvider?.start()
        }

        override fun onAnimationUpdate(animation: Animator) {
            timerUpdateProvider?.update()
        }

        // A cancelled countdown only cleans up; neither onFinishVideoCountdown nor a capture state
        // is sent.
        override fun onAnimationCancel(animation: Animator) {
            resetTimerAnimationState()
        }

        // At the end the countdown view is paused. Video countdowns report onFinishVideoCountdown,
        // photo countdowns move the record button to CountdownCapture, and both then clean up.
        override fun onAnimationEnd(animation: Animator) {
            timerAnimationProvider?.pause()
            if (isForVideo) {
                actionCallback?.onFinishVideoCountdown()
            } else {
                recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.CountdownCapture)
            }
            resetTimerAnimationState()
        }

        // Detaches the listener from the provider, hides the timer container and finishes the
        // timer updates.
        private fun resetTimerAnimationState() {
            timerAnimationProvider?.setCallback(null)
            cameraOverlayBinding.cameraOverlayTimerContainer.visibility = View.INVISIBLE
            timerUpdateProvider?.finish()
        }

        override fun onAnimationStart(animation: Animator) {
            timerUpdateProvider?.start()
        }

        fun setForVideo(isForVideo: Boolean) {
            this.isForVideo = isForVideo
        }
    }

    /**
     * Maps each OverlayViewsStates flag onto its view. recordingModeState, timelineRecorderState
     * and closeState are used directly as visibility values. When audio selection is supported,
     * the audio check is forced while no durations are known. The music background and delete
     * button follow the top music button specifically.
     */
    private fun invalidateOverlayViews(states: OverlayViewsStates) {
        if (isVideoRecording) {
            cameraOverlayBinding.timeIntervalBtn.visibility = View.GONE
        }
        cameraOverlayBinding.cameraOverlayRecordButtonContainer.visibility =
            if (states.recordBtnState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlaySpeedBtn.visibility =
            if (states.speedState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlaySpeedPickerParentView.visibility =
            if (states.speedState) View.VISIBLE else View.GONE
        if (states.supportsAudioSelectionState) {
            invalidateAudioContainer(durationsList == null)
        } else {
            getMusicIconView().visibility = View.GONE
        }
        cameraOverlayBinding.cameraOverlayMusicTopBtnBackground.visibility =
            if (cameraOverlayBinding.cameraOverlayMusicTopBtn.visibility == View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }
        cameraOverlayBinding.cameraOverlayMusicDeleteBtn.visibility =
            if ((cameraOverlayBinding.cameraOverlayMusicTopBtn.visibility == View.VISIBLE) && audioTrackApplied) {
                View.VISIBLE
            } else {
                View.GONE
            }
        cameraOverlayBinding.cameraOverlayMuteMicBtn.visibility =
            if (states.microphoneState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayPipBtn.visibility =
            if (states.pipState) View.VISIBLE else View.GONE
        cameraOverlayBinding.recordModeTabLayout.visibility =
            states.recordingModeState
        cameraOverlayBinding.cameraOverlayCameraFpsView.visibility =
            if (states.debugInfoState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayRenderFpsView.visibility =
            if (states.debugInfoState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayDebugBtn.visibility =
            if (states.debugInfoState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayExposureInfo.visibility =
            if (states.debugInfoState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayTimerBtn.visibility =
            if (states.timerState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlaySwitchBtn.visibility =
            if (states.cameraSwitchState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayFlashlightBtn.visibility =
            if (states.flashlightState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.visibility =
            states.timelineRecorderState
        cameraOverlayBinding.cameraOverlayBeautyBtn.visibility =
            if (states.beautyState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayMasksBtn.visibility =
            if (states.masksState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayGreenScreenBtn.visibility =
            if (states.greenScreenState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayColorEffectsBtn.visibility =
            if (states.colorsState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayDeleteLastBtn.visibility =
            if (states.deleteLastState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayGalleryBtn.visibility =
            if (states.galleryState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayGalleryTv.visibility =
            if (states.galleryState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayNextBtn.visibility =
            if (states.nextState) View.VISIBLE else View.GONE

        cameraOverlayBinding.cameraOverlayBackView.visibility = states.closeState
        cameraOverlayBinding.cameraEffectsListContainerView.visibility =
            if (states.effectsRecyclerState) View.VISIBLE else View.GONE
        cameraOverlayBinding.intensityContainer.visibility =
            if (states.intensitySeekBarState) View.VISIBLE else View.GONE
    }

    /**
     * Shows the LUT intensity row only when the first effect's typeId is 1000 and LUT intensity is
     * enabled. Scrolling and LUT progress wait for the adapter's commit callback, run through
     * whenStateAtLeast(CREATED), so they act on the committed list.
     */
    fun showEffects(newEffects: List<CheckableArEffect>, isCameraViewStateChanged: Boolean) {
        val isVideoLut = newEffects.firstOrNull()?.arEffect?.typeId == 1000
        cameraOverlayBinding.lutIntensityContainer.visibility =
            if (isVideoLut && isLutIntensityEnabled) View.VISIBLE else View.GONE
        effectsAdapter.submitList(newEffects) {
            whenStateAtLeast(Lifecycle.State.CREATED) {
                scrollToEffect(newEffects, isCameraViewStateChanged)
                enableLutProgress(isVideoLut)
            }
        }
    }
}

/**
 * Exposes getTypeId() as a property for getEffectTypeId.
 */
private val CheckableArEffectsAdapter.typeId get() = getTypeId()

/**
 * Property-style access to the view's subtitleAvailable, used by setTrackName to decide whether to
 * merge title and subtitle.
 */
private fun TitledImageView.getSubtitleAvailable() = subtitleAvailable
