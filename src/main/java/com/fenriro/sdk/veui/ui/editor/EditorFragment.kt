/*
 * Hosts the video editor screen: it binds an overlay view to a shared EditorViewModel and relays
 * user actions from the overlay, its effect controls and its object board to that view model or to
 * an OnActionCallback supplied by the host. State comes back through LiveData observers and flows
 * that push positions, effects, thumbnails, sounds and waiting dialogs into the overlay. The view
 * model is opened with the preview surface in onViewCreated, some observers are added in onStart
 * and removed in onStop, and resources are released in onDestroyView or when an export starts.
 * Back presses run through an ordered list of checks in handleBackPressed before the host activity
 * gets them.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Size
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.core.ext.isFileUrl
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.data.EditorNextAction
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.OnExportHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import com.fenriro.sdk.veui.ui.widget.ActionableViewCallback
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.EditorCloseButtonState
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView
import com.fenriro.sdk.veui.ui.widget.EditorWaitDialogState
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView
import kotlin.LazyThreadSafetyMode
import kotlin.reflect.KClass
import kotlin.sequences.Sequence
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * Besides being the screen, the fragment is the export, text-effect, sticker-effect and
 * music-track handler, so modules it passes itself to can call back into it directly.
 */
class EditorFragment : SdkBaseFragment(R.layout.fragment_editor),
    OnExportHandler,
    OnTextEffectChangeHandler,
    OnStickerEffectChangeHandler,
    OnMusicTrackHandler {

    companion object {
        const val TAG = "EditorFragment"
        const val EXTRA_EDITOR_ARGS = "EXTRA_EDITOR_ARGS"

        /**
         * Puts the args into the fragment arguments under EXTRA_EDITOR_ARGS, which is where the
         * lazy args property reads them back, so creating the fragment any other way makes args
         * throw.
         */
        @JvmStatic
        fun newInstance(args: EditorArgs) = EditorFragment().apply {
            arguments = bundleOf(
                EXTRA_EDITOR_ARGS to args
            )
        }
    }

    /**
     * Resolved on first access with the activity's base context, so it must not be read before the
     * fragment is attached; initOverlay is the first place that reads it.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    /**
     * Used only by onOpenCaptions, to decide from the current video ranges whether captions can be
     * opened.
     */
    private val captionsProcessor: CaptionsProcessor by inject()

    /**
     * Callback for external interaction
     */
    interface OnActionCallback {
        /**
         * Open Editor Preview screen
         */
        fun onEditorOpenPreview()

        fun onEditorOpenInteractions()

        fun onEditorOpenInteractionOnVideo(effect: ObjectEffect.InteractionEffect)

        fun onEditorBack()

        fun onEditorOpenTrimmer(
            videoRanges: VideoRangeList,
            trackData: TrackData?,
            aspectSettings: AspectSettings?
        )

        fun onEditorWithAutoCutAppliedBack()

        // Reached only through NextActionHandler, which the view model gets from onNext;
        // skipExport and savedDraft come from that view model call.
        fun onEditorNext(skipExport: Boolean, savedDraft: Draft?)

        fun onEditorOpenBlur(
            videoRanges: VideoRangeList,
            effect: ObjectEffect.BlurEffect? = null
        )

        fun onEditorAddInteractionOnVideo()

        fun onEditorHandleMusic(videoRanges: VideoRangeList)

        fun onEditorOpenAutoCut(videoRanges: VideoRangeList)
    }

    /**
     * Bound to the fragment view, so it is usable only between view creation and onDestroyView;
     * every callback below that touches the overlay depends on that window.
     */
    internal val binding by viewBinding(FragmentEditorBinding::bind)

    /**
     * Obtained from the host activity's scope, so the same instance outlives this fragment's view
     * and is shared with other screens of that activity.
     */
    internal val viewModel: EditorViewModel by sharedViewModel()

    /**
     * Not synchronized because it is read only on the main thread; throws when the arguments hold
     * no EditorArgs under EXTRA_EDITOR_ARGS.
     */
    private val args by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<EditorArgs>(EXTRA_EDITOR_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Passed on to viewModel.onNext in the overlay's onNext.
     */
    private val saveDrafts by lazy(LazyThreadSafetyMode.NONE) {
        args.saveDrafts
    }

    /**
     * Set in onAttach from the parent fragment or the context and cleared in onDetach; every use
     * goes through a safe call, so actions are silently dropped while it is null.
     */
    internal var actionCallback: OnActionCallback? = null

    /**
     * Mirrors whether editorApplyingEffect holds a non-null id; it gates stopping an effect,
     * updating the overlay on each position tick, and undoing an effect after an effects playback
     * error.
     */
    private var isEffectApplying = false

    /**
     * Prefers the effect's colorInt; only when that is null is colorRes resolved, and when that is
     * null too the core transparent color is used.
     */
    private fun getAssignedOverlayColor(effect: Effect): Int {
        return effect.colorInt ?: run {
            ContextCompat.getColor(
                requireContext(),
                effect.colorRes ?: com.fenriro.sdk.core.ui.R.color.transparent
            )
        }
    }

    /**
     * Drives the press-and-hold effect controls: start on press, stop on release, with downloads
     * routed to the view model.
     */
    private val effectCallback = object : ActionableViewCallback {

        override fun onDownloadEffect(effect: Effect) {
            viewModel.downloadEffect(effect = effect)
        }

        override fun onStartEffect(effect: Effect) {
            // The view model can refuse a start, in which case no drawable is requested and the
            // overlay is not touched.
            if (!viewModel.prepareStartEffect()) {
                return
            }
            // Type id 1001 goes to startMaskEffect, 2001 to startVisualEffect and 2002 to
            // startTimeEffect; any other id, or a start helper that returns null, leaves the view
            // model untouched.
            when (effect.typeId) {
                1001 -> startMaskEffect(effect)
                2001 -> startVisualEffect(effect)
                2002 -> startTimeEffect(effect)
                else -> null
            }?.also { effectDrawable ->
                viewModel.startApplyingEffect(effectDrawable)
            }
        }

        override fun onStopEffect(effect: Effect) {
            // A release without a matching started effect, for example after a refused start, is
            // ignored so stopApplyingEffect is not called twice.
            if (isEffectApplying) {
                viewModel.stopApplyingEffect()
            }
        }
    }

    /**
     * Receives every action from the editor overlay and translates it into view model calls,
     * dialogs or host navigation.
     */
    private val overlayViewCallback = object : EditorOverlayView.Callback {
        override fun onAutoCutAdjustSoundDiscard() {
            SdkLogger.debug("AutoCut", "onAutoCutAdjustSoundDiscard")
            viewModel.onAutoCutAdjustSoundDiscard()
        }

        override fun onAutoCutTrackClicked(autoCutTrack: AutoCutTrackState) {
            viewModel.onAutoCutTrackSelected(autoCutTrack)
        }

        override fun onAutoCutAdjustSoundSave() {
            SdkLogger.debug("AutoCut", "onAutoCutAdjustSoundSave")
            viewModel.onAutoCutAdjustSoundSave()
        }

        override fun onAdjustViewCalculated(waveBlocksNumber: Int) {
            viewModel.calculateWaveBlocks(waveBlocksNumber)
        }

        override fun changeAutoCutSoundPosition() {
            viewModel.setAdjustStartPosition()
        }

        override fun openAutoCutAdjustSound() {
            viewModel.startAutoCutAdjustSound()
        }

        override fun onDeleteAutoCutTrack() {
            SdkLogger.debug("AutoCut", "onDeleteAutoCutTrack")
            viewModel.deleteCurrentAutoCutTrack()
        }

        override fun getThumbAspect(): Float =
            viewModel.thumbAspect

        override fun onLoadThumbs(params: ThumbnailsView.ThumbParams) {
            // videoRanges is recomputed by the view model on every access, so thumbnails follow
            // the current ranges and not only the ones in the arguments.
            viewModel.loadThumbs(params, videoRanges.data)
        }

        override fun onTimelineScrolled(timeMs: Long) {
            viewModel.recommendedSoundAdjustingPositionChange(timeMs)
        }

        override fun onLutIntensityChanged(intensity: Float) {
            viewModel.setLutIntensity(intensity)
        }

        // Only ids 1000, 1001, 2001 and 2002 hand the overlay's effect history to the view model;
        // every id, listed or not, then saves effects and restarts the video.
        override fun onDone(effectTypeId: Int) {
            if (effectTypeId == 1000 ||
                effectTypeId == 1001 ||
                effectTypeId == 2001 ||
                effectTypeId == 2002
            ) {
                viewModel.handleAppliedEffects(effectTypeId, binding.editorOverlayView.videoEffectsHistory)
            }
            viewModel.saveEffects()
            viewModel.restartVideo()
        }

        override fun onCancel(effectTypeId: Int) {
            // For id 1000 the last color effect is replayed with checked set to false, which
            // handleCheckedColorEffect turns into putting that LUT back; ids 1001, 2001 and 2002
            // drop the applied effects instead.
            when (effectTypeId) {
                1000 -> {
                    handleCheckedColorEffect(CheckableArEffect(viewModel.lastColorEffect, false, false))
                }
                1001,
                2001,
                2002 -> viewModel.cancelAppliedEffects()
            }
            viewModel.restartVideo()
        }

        override fun onOpenEffects(effectTypeId: Int) {
            viewModel.prepareEditorEffects(effectTypeId)
        }

        override fun onConfirmCancelVisualOrTimeEffects() {
            // Only when the view model reports visual or time effect changes does the user see the
            // reset dialog; the overlay is reset on confirm, or at once when there is nothing to
            // lose.
            if (viewModel.containsVisualOrTimeEffectChanges()) {
                showConfirmationDialogInternal(
                    alertType = EditorAlertType.RESET_EFFECTS,
                    positiveBlock = {
                        viewModel.cancelAppliedEffects()
                        binding.editorOverlayView.reset()
                    }
                )
            } else {
                binding.editorOverlayView.reset()
            }
        }

        override fun onColorEffectChecked(checkableEffect: CheckableArEffect) {
            handleCheckedColorEffect(checkableEffect)
        }

        override fun onRecommendedSoundSearch() {
            SdkLogger.debug("AutoCut", "onRecommendedSoundSearch")
            requestRecommendedSoundTrack()
        }

        override fun onOriginalVideoVolumeChanged(volume: Int) {
            // The overlay reports an Int slider value, converted here to the audio volume scale
            // the view model expects.
            viewModel.setOriginalVideoVolume(volume.asSystemAudioVolume())
        }

        override fun onRecommendedSoundVolumeChanged(volume: Int) {
            viewModel.setMusicTracksVolume(volume.asSystemAudioVolume())
        }

        override fun onRecommendedSoundsVolumeSave() {
        }

        override fun onRecommendedSoundsVolumeDiscard() {
            viewModel.restoreRecommendedSoundsVolume()
        }

        override fun onDiscardRecommendedSound() {
            SdkLogger.debug("AutoCut", "onDiscardRecommendedSound")
            viewModel.discardRecommendedSound()
        }

        override fun onSaveRecommendedSound() {
            SdkLogger.debug("AutoCut", "onSaveRecommendedSound")
            // The recommended sound is saved first so that the following saveEffects stores it
            // along with the other effects.
            viewModel.saveRecommendedSound()
            viewModel.saveEffects()
        }

        override fun onTrimVideo() {
            // The camera track is read before clearCurrentSession so the trimmer receives it as it
            // stood in the session before clearing; onBack then runs before the host opens the
            // trimmer.
            showConfirmationDialogInternal(
                alertType = EditorAlertType.ADJUST_CLIPS,
                positiveBlock = {
                    val cameraTrackData: TrackData? = viewModel.getMusicTrackData(MusicEffectType.CAMERA_TRACK)
                        .firstOrNull()

                    viewModel.clearCurrentSession()
                    viewModel.onBack()

                    actionCallback?.onEditorOpenTrimmer(
                        videoRanges,
                        cameraTrackData,
                        viewModel.aspectSetting
                    )
                }
            )
        }

        override fun onTimeLinePositionChanged(position: Int) {
            viewModel.userSeeksTo(position)
        }

        override fun onStartTrackingTimeline() {
            viewModel.userStartedTrackingTimeline()
        }

        override fun onStopTrackingTimeline() {
            viewModel.userStoppedTrackingTimeline()
        }

        override fun onTogglePlay() {
            viewModel.togglePlay()
        }

        override fun onUndo() {
            viewModel.undoLastEffect()
        }

        override fun onOpenAutoCut() {
            actionCallback?.onEditorOpenAutoCut(videoRanges)
        }

        override fun onOpenText() {
            // Effects are saved before each editor module opens so the module and the editor start
            // from the same stored state.
            viewModel.saveEffects()
            handleObjectEffectAction(ObjectEffect.TextEffect::class)
        }

        override fun onOpenCaptions() {
            viewModel.saveEffects()
            // AVAILABLE and NO_SPEECH both open the text editor in captions mode; NOT_AVAILABLE
            // only shows a snackbar and opens nothing.
            when (captionsProcessor.getCaptionsProcessingValidationType(videoRanges.data)) {
                CaptionProcessingValidationType.AVAILABLE,
                CaptionProcessingValidationType.NO_SPEECH -> {
                    handleObjectEffectAction(ObjectEffect.TextEffect::class, isCaptions = true)
                }
                CaptionProcessingValidationType.NOT_AVAILABLE -> {
                    binding.editorParentView.showSnackbar(
                        getString(R.string.captions_not_available_for_multiple_videos)
                    )
                }
            }
        }

        override fun onOpenStickers() {
            viewModel.saveEffects()
            handleObjectEffectAction(ObjectEffect.StickerEffect::class)
        }

        override fun onOpenInteractions() {
            viewModel.saveEffects()
            actionCallback?.onEditorOpenInteractions()
        }

        override fun onOpenBlur() {
            viewModel.saveEffects()
            actionCallback?.onEditorOpenBlur(videoRanges)
        }

        override fun onEditMusic() {
            viewModel.saveEffects()
            actionCallback?.onEditorHandleMusic(videoRanges)
        }

        override fun onBack() {
            // The host's onEditorBack runs only when handleBackPressed returns false, the same
            // rule the system back callback uses.
            if (!handleBackPressed()) actionCallback?.onEditorBack()
        }

        override fun onNext() {
            // Ranges and volume are synced first and the resulting list is wrapped again, so
            // onNext works on the synced ranges, not on videoRanges as read earlier.
            viewModel.syncVideoRangesAndVolume(videoRanges.data).let {
                viewModel.onNext(VideoRangeList(it), saveDrafts, NextActionHandler(this@EditorFragment))
            }
        }
    }

    /**
     * Handles taps, drags and deletes on object effects placed over the video, such as text,
     * stickers, interactions and blur.
     */
    private val boardActionCallback = object : BoardView.OnActionCallback {
        override val videoSize: Size
            get() = viewModel.preferredVideoSize

        override fun onClick(effect: ObjectEffect?) {
            viewModel.saveEffects()
            // Stickers and text reopen their editor module with the tapped effect, interactions
            // and blur go to the host, and any other effect, including null, is only selected.
            when (effect) {
                is ObjectEffect.StickerEffect -> {
                    handleObjectEffectAction(ObjectEffect.StickerEffect::class, effect)
                }
                is ObjectEffect.TextEffect -> {
                    binding.editorOverlayView.onShowTextEditor()
                    handleObjectEffectAction(ObjectEffect.TextEffect::class, effect)
                }
                is ObjectEffect.InteractionEffect -> {
                    binding.editorOverlayView.onShowTextEditor()
                    actionCallback?.onEditorOpenInteractionOnVideo(effect)
                }
                is ObjectEffect.BlurEffect -> {
                    actionCallback?.onEditorOpenBlur(videoRanges, effect)
                }
                else -> {
                    viewModel.selectEffect(effect)
                }
            }
        }

        override fun onDelete(effect: ObjectEffect) {
            viewModel.removeObjectEffect(effect, true)
            binding.editorOverlayView.onShowBoard(false)
            // When the feature provider asks for pausing, playback is paused in onStartAction and
            // resumed here and in onEndAction, so each edit gesture is bracketed by pause and
            // play.
            if (viewModel.objectEffectEditorFeatureProvider.requirePauseOnObjectEffectEditing) {
                viewModel.playVideo()
            }
        }

        override fun onEndAction(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            binding.editorOverlayView.onShowBoard(false)
            viewModel.endUpdateObjectEffectCoordinates(effect, coordinatesParams, true)
            if (viewModel.objectEffectEditorFeatureProvider.requirePauseOnObjectEffectEditing) {
                viewModel.playVideo()
            }
        }

        // Intermediate moves are not forwarded; coordinates reach the view model only once, in
        // onEndAction.
        override fun onMove(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        }

        override fun onStartAction(effect: ObjectEffect) {
            binding.editorOverlayView.onShowBoard(true)
            if (viewModel.objectEffectEditorFeatureProvider.requirePauseOnObjectEffectEditing) {
                viewModel.pauseVideo()
            }
            viewModel.selectEffect(effect)
        }
    }

    /**
     * When the fragment does not consume the press, this callback disables itself before asking
     * the activity to handle back again, so the dispatcher does not call it a second time and the
     * next handler or the default action runs.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!handleBackPressed()) {
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the context; when neither implements OnActionCallback the
        // error is logged and the callback stays null instead of throwing.
        actionCallback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            getContext() is OnActionCallback -> getContext() as OnActionCallback
            else -> {
                if (getContext() == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get ${OnActionCallback::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
        // Registered with this fragment as lifecycle owner, so the dispatcher only calls it while
        // the fragment is started and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onDetach() {
        super.onDetach()
        actionCallback = null
        // Clearing the callback first means nothing triggered during the view model's detach can
        // reach the host.
        viewModel.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated")

        // The view model is opened with the preview surface before any observer is registered, so
        // the first values observed already belong to this session.
        viewModel.onOpen(binding.editorOverlayView.surfaceHolder, videoRanges.data)
        initOverlay()
        observeData()

        // If the view is already laid out the board size can be read now; otherwise board width
        // and height would still be 0.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            viewModel.setObjectEffectAreaSize(
                size = Size(
                    binding.editorOverlayView.binding.editorBoardView.width,
                    binding.editorOverlayView.binding.editorBoardView.height
                )
            )
        } else {
            // The board size is known only after the first layout pass
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself on the first layout so the area size is set
                    // once, not on every later layout change.
                    view.removeOnLayoutChangeListener(this)
                    viewModel.setObjectEffectAreaSize(
                        size = Size(
                            binding.editorOverlayView.binding.editorBoardView.width,
                            binding.editorOverlayView.binding.editorBoardView.height
                        )
                    )
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        SdkLogger.debug(TAG, "onStart")

        // Supporting normal features covers the normal, color and text-editor overlay states,
        // while isNormalState is passed separately; for example in the color state the view model
        // gets true and false.
        val isNormalState = binding.editorOverlayView.isNormalState()
        val supportsNormalFeatures = isNormalState ||
                binding.editorOverlayView.isColorState() ||
                binding.editorOverlayView.isTextEditorState()

        viewModel.onStart(supportsNormalFeatures, isNormalState)
        binding.editorOverlayView.showBoard(true)

        // These three observers are added here and removed in onStop, so they are active only
        // between start and stop and are added again on every restart without duplicates.
        viewModel.appliedEffectsStateData.nonNull().observe(
            viewLifecycleOwner,
            ::handleAppliedEffectsState
        )

        viewModel.objectsEffectsData.nonNull().observe(viewLifecycleOwner) { effects ->
            binding.editorOverlayView.setObjectEffects(effects)
        }

        viewModel.autoCutTrackName.observe(viewLifecycleOwner) { trackName ->
            binding.editorOverlayView.applyAutoCutMusicState(trackName)
        }
    }

    override fun onStop() {
        super.onStop()
        SdkLogger.debug(TAG, "onStop")
        viewModel.onStop()
        binding.editorOverlayView.showBoard(false)
        viewModel.appliedEffectsStateData.removeObservers(viewLifecycleOwner)
        viewModel.objectsEffectsData.removeObservers(viewLifecycleOwner)
        viewModel.autoCutTrackName.removeObservers(viewLifecycleOwner)
    }

    // The player goes back to the provider with the view (an export waits for every player); onOpen takes one again.
    override fun onDestroyView() {
        // Runs before super so the binding, and with it the surface holder, is still available;
        // onViewCreated opens the view model again with a new holder.
        viewModel.releaseResources(binding.editorOverlayView.surfaceHolder)
        super.onDestroyView()
    }

    override fun onExportStarted() {
        viewModel.pauseVideo()
        // The preview is paused, hidden and released so the export can run; the editor options and
        // board gestures are disabled until restartView turns them back on.
        binding.editorOverlayView.binding.editorSurfaceView.isGone = true
        // release preview
        viewModel.releaseResources(binding.editorOverlayView.surfaceHolder)
        binding.editorOverlayView.showEditorOptions(show = false)
        binding.editorOverlayView.allowBoardGestures(allow = false)
    }

    override fun onExportFinished() {
        restartView()
    }

    override fun onExportStopped(deniedStoragePermissions: Boolean) {
        if (deniedStoragePermissions) {
            // With storage permissions denied the preview is released again here before
            // restartView reopens it.
            viewModel.releaseResources(binding.editorOverlayView.surfaceHolder)
        }
        restartView()
    }

    private fun restartView() {
        // Reopens the view model on the existing surface holder and current ranges, then makes the
        // surface and controls usable and restarts playback.
        viewModel.onReOpen(binding.editorOverlayView.surfaceHolder, videoRanges.data)
        binding.editorOverlayView.run {
            binding.editorSurfaceView.isVisible = true
            showEditorOptions(show = true)
            allowBoardGestures(allow = true)
        }
        viewModel.restartVideo()
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        viewModel.putFullRangedStickerEffect(params)
    }

    override fun onTextEditorEffectAdded(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        defaultScale: Float
    ) {
        viewModel.putFullRangedTextEffect(bitmap, appearanceParams, defaultScale)
    }

    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) {
        viewModel.changeTextEffect(effect)
    }

    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) {
        viewModel.removeObjectEffect(effect, true)
    }

    override fun onTextEditorDone() {
        resetState()
    }

    override fun resetState() {
        // Outside the started state the overlay is left alone, so a text editor callback that
        // arrives while stopped does not reset the view.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            binding.editorOverlayView.reset()
        }
    }

    /**
     * Return true if this fragment handled the back press,
     * false if it was not and the behavior should
     * be delegated to the Activity.
     */
    fun handleBackPressed(): Boolean =
        when {
            // The checks run in order and the first match wins; for example, while an overlay
            // animation is running, back is swallowed before any dialog or state check.
            binding.editorOverlayView.isAnimationInProgress -> {
                true
            }
            binding.editorOverlayView.isVisualOrTimeEffectsState() -> {
                overlayViewCallback.onConfirmCancelVisualOrTimeEffects()
                true
            }
            !binding.editorOverlayView.isNormalState() -> {
                binding.editorOverlayView.reset()
                true
            }
            // While a draft is saving or effects are loading, back is consumed and does nothing.
            viewModel.isDraftSaving ||
                    viewModel.isEffectsLoading -> {
                true
            }
            // Auto cut effects outside drafts mode always need confirmation; on confirm the auto
            // cut session is cleared and the host gets its own auto-cut back callback.
            viewModel.containsAutoCutEffects() && !viewModel.isDraftsMode -> {
                showConfirmationDialogInternal(
                    alertType = EditorAlertType.DISCARD_AUTO_CUT,
                    positiveBlock = {
                        viewModel.clearAutoCutSession()
                        actionCallback?.onEditorWithAutoCutAppliedBack()
                    }
                )
                true
            }
            // The session is cleared and the host told to go back, directly when nothing changed
            // or after the reset-all dialog is confirmed.
            viewModel.shouldClearData() -> {
                val doOnBackClick = {
                    viewModel.clearCurrentSession()
                    actionCallback?.onEditorBack()
                }

                if (viewModel.containsChanges()) {
                    showConfirmationDialogInternal(
                        alertType = EditorAlertType.RESET_ALL,
                        positiveBlock = {
                            doOnBackClick()
                        }
                    )
                } else {
                    doOnBackClick()
                }
                true
            }
            // In the back dialog the first action closes the draft with false and the second with
            // true; without draft changes it closes with false at once.
            viewModel.shouldCloseDraft() -> {
                val onCloseDraftBlock: (Boolean) -> Unit = { viewModel.closeDraft(it) }
                if (viewModel.isDraftsMode && viewModel.containsDraftChanges()) {
                    showBackDialog(
                        { onCloseDraftBlock(false) },
                        { onCloseDraftBlock(true) }
                    )
                } else {
                    onCloseDraftBlock(false)
                }
                true
            }
            else -> {
                // Only this branch lets the press through: the view model is notified and the
                // caller passes back on to the host or activity.
                viewModel.onBack()
                false
            }
        }

    /**
     * Wires the overlay to this fragment's callbacks and the image loader, then enables each
     * editor action from the view model's config and the screen args.
     */
    private fun initOverlay() {
        with(binding.editorOverlayView) {
            setCloseButtonState(if (viewModel.isDraftsMode) EditorCloseButtonState.DRAFTS else EditorCloseButtonState.NORMAL)
            callback = overlayViewCallback
            setConfig(viewModel.formattedConfig)
            setActionEffectCallback(effectCallback)
            boardCallback = boardActionCallback
            setImageLoader(imageLoader)
        }
        with(binding.editorOverlayView.binding.editorActionsView) {
            setSupportsConfigView(viewModel.editorConfig.showEditorConfig)

            setSupportsTimeEffects(viewModel.supportsTimeEffects)
            setSupportsVisualEffects(viewModel.supportsVisualEffects)
            // Disable the mask effects feature for PiP
            setSupportsMaskEffects(viewModel.supportsMaskEffects && !args.pipApplied && args.enableRecordingWithoutMask)
            setSupportsMusicMixer(viewModel.editorConfig.editorSupportsMusicMixer)
            setSupportsColorEffects(viewModel.editorConfig.editorSupportsColorEffects)
            setSupportsTextOnVideo(viewModel.editorConfig.supportsTextOnVideo)
            setSupportsInteractions(viewModel.editorConfig.editorSupportsInteractionEffects)
            setSupportsStickers(viewModel.editorConfig.supportsStickersOnVideo)
            setSupportsBlurEffects(viewModel.editorConfig.supportsBlurEffect)
            setSupportsAutoCut(viewModel.supportsAutoCut)
        }
    }

    private fun notifyNotEnoughSpace() {
        binding.editorParentView.showSnackbar(getString(com.fenriro.sdk.core.ui.R.string.err_no_space_left))
    }

    /**
     * Registers observers bound to the view lifecycle, so they are dropped when the view is
     * destroyed and added again when onViewCreated runs for a new view.
     */
    private fun observeData() {
        viewModel.colorEffectData
            .nonNull()
            .observe(viewLifecycleOwner) { colorEffects ->
                binding.editorOverlayView.setColorEffects(colorEffects)
            }
        // Errors arrive wrapped in events, so each one is shown once even when the observer is
        // added again on a recreated view.
        viewModel.effectErrorData.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { exception ->
                handleEffectErrorData(exception)
            }
        }
        viewModel.playState.nonNull().observe(viewLifecycleOwner) { state ->
            val isPlaying = state != PlayState.PAUSED && state != PlayState.USER_TRACKING_TIMELINE
            binding.editorOverlayView.changePlayState(isPlaying)
        }
        viewModel.thumbsMetaData.nonNull().observe(viewLifecycleOwner) { thumbsMeta ->
            binding.editorOverlayView.setThumbsMeta(thumbsMeta)
        }
        // Collection is suspended while the view is below started, so thumbnails are not pushed to
        // a stopped view.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.thumbnailsBitmapData.collect { binding.editorOverlayView.setThumbs(it) }
        }
        viewModel.editorPositionUpdateData.nonNull()
            .observe(viewLifecycleOwner) { position ->
                binding.editorOverlayView.setProgressPosition(position)
                if (isEffectApplying) {
                    binding.editorOverlayView.updateEffect(position)
                }
            }

        // A change from a non-null id to null means an effect just ended, so the overlay's effect
        // is stopped before the flag is cleared.
        viewModel.editorApplyingEffect.observe(viewLifecycleOwner) { effectId ->
            if (isEffectApplying && effectId == null) {
                binding.editorOverlayView.stopEffect()
            }
            isEffectApplying = effectId != null
            binding.editorOverlayView.isEffectApplying = isEffectApplying
        }
        viewModel.editorTotalDurationData.nonNull()
            .observe(viewLifecycleOwner) { duration ->
                binding.editorOverlayView.setDuration(duration.toInt())
            }
        viewModel.effectsAppliedData.nonNull()
            .observe(viewLifecycleOwner) { canBeApplied ->
                binding.editorOverlayView.showUndo(canBeApplied)
            }
        viewModel.effectsData.nonNull().observe(viewLifecycleOwner) { effects ->
            binding.editorOverlayView.setEffects(effects)
        }
        viewModel.effectHistoryData.nonNull()
            .observe(viewLifecycleOwner) { history ->
                binding.editorOverlayView.setEffectsHistory(history)
            }

        // Any event whose content is not yet handled shows the not-enough-space message, whatever
        // that content is.
        viewModel.actionEventData.nonNull().observe(viewLifecycleOwner) { event ->
            when {
                event.contentIfNotHandled != null -> {
                    notifyNotEnoughSpace()
                }
            }
        }
        viewModel.playerExceptionData.nonNull().observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { error ->
                handlePlayerError(error)
            }
        }
        // The event opens the text editor state on the overlay and asks the host to add the
        // interaction, once per event.
        viewModel.interactionOnVideoJustAdded.nonNull()
            .observe(viewLifecycleOwner) { event ->
                event.contentIfNotHandled?.also {
                    binding.editorOverlayView.onShowTextEditor()
                    actionCallback?.onEditorAddInteractionOnVideo()
                }
            }
        viewModel.screenViewportData.nonNull()
            .observe(viewLifecycleOwner) { viewport ->
                binding.editorOverlayView.screenViewport = viewport
            }

        viewModel.nextActionData.nonNull().observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { action ->
                handleNextAction(action)
            }
        }

        // Waiting dialogs are only driven while the view is resumed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.waitingState.collect { state ->
                handleWaitingState(state)
            }
        }

        observeRecommendedSoundsData()
    }

    private fun observeRecommendedSoundsData() {
        viewModel.autoCutMusicState
            .nonNull()
            .observe(viewLifecycleOwner) { scrollState ->
                with(scrollState) {
                    binding.editorOverlayView.setAutoCutTracks(trackStates)
                    // The track list is always updated, but scrolling to the top happens only the
                    // first time the scroll event is read.
                    if (needToScrollEvent.contentIfNotHandled == true) {
                        binding.editorOverlayView.setMusicListAndScrollToTop(trackStates)
                    }
                }
            }

        viewModel.trackDownloadErrorEvent.observe(viewLifecycleOwner) { value ->
            value?.getContentIfNotHandled()?.let {
                binding.editorParentView.showSnackbar(
                    getString(R.string.downloading_error)
                )
            }
        }

        viewModel.recommendedSoundsVolume.nonNull().observe(viewLifecycleOwner) { volume ->
            binding.editorOverlayView.setRecommendedSoundsVolume(volume)
        }

        viewModel.waveBlocks.nonNull().observe(viewLifecycleOwner) { params ->
            binding.editorOverlayView.setSoundWave(params)
        }

        viewModel.trackCurrentPosition.nonNull().observe(viewLifecycleOwner) { positionMs ->
            binding.editorOverlayView.setTrackPlaybackPosition(positionMs)
        }

        viewModel.adjustTrackData.nonNull()
            .observe(viewLifecycleOwner) { data ->
                binding.editorOverlayView.setAdjustTrackData(data)
            }

        viewModel.adjustTrackDurations.nonNull()
            .observe(viewLifecycleOwner) { durations ->
                binding.editorOverlayView.setAdjustTrackDurations(durations)
            }

        viewModel.isRecommendedSoundControlsEnable.nonNull()
            .observe(viewLifecycleOwner) { isEnabled ->
                binding.editorOverlayView.changeRecommendedSoundControlsEnabling(isEnabled)
            }
    }

    /**
     * The view model picks the source: RequestUi starts an intent and returns the track through a
     * callback holding a weak reference to this fragment, Content returns it at once, and null
     * means no music provider is set up.
     */
    private fun requestRecommendedSoundTrack() {
        SdkLogger.debug("AutoCut", "requestRecommendedSoundTrack")
        viewModel.onAudioBrowserOpen()
        when (val result = viewModel.requestTrack(requireContext())) {
            is ContentFeatureProvider.Result.RequestUi -> {
                viewModel.handleTrack(WeakReference(this), result.intent) {
                    handleMusicTrack(it)
                }
            }
            is ContentFeatureProvider.Result.Content -> {
                handleMusicTrack(result.content)
            }
            null -> {
                SdkLogger.warning(TAG, "Cannot pick music: No implementation")
            }
        }
    }

    /**
     * Forwards the applied effects state from onStart's observer straight to the overlay.
     */
    private fun handleAppliedEffectsState(state: EditorViewModel.AppliedEffectsState) {
        binding.editorOverlayView.applyEffectsState(state)
    }

    /**
     * Maps each waiting state to showing or hiding the saving or loading dialog; DraftClosed shows
     * no dialog but resets the state and leaves the editor.
     */
    private fun handleWaitingState(state: EditorViewModel.WaitingState) {
        binding.editorOverlayView.run {
            when (state) {
                EditorViewModel.WaitingState.DraftSaving -> {
                    showWaitDialog(show = true, state = EditorWaitDialogState.SAVING)
                }
                EditorViewModel.WaitingState.DraftSaved -> {
                    showWaitDialog(show = false, state = EditorWaitDialogState.SAVING)
                }
                EditorViewModel.WaitingState.DraftClosed -> {
                    // The waiting state is reset before leaving so the closed state is not
                    // replayed if the flow is collected again.
                    viewModel.resetWaitingState()
                    actionCallback?.onEditorBack()
                }
                EditorViewModel.WaitingState.EffectsLoading -> {
                    showWaitDialog(show = true, state = EditorWaitDialogState.LOADING)
                }
                EditorViewModel.WaitingState.EffectActivation -> {
                    showWaitDialog(show = true, state = EditorWaitDialogState.LOADING)
                }
                EditorViewModel.WaitingState.EffectsLoaded -> {
                    showWaitDialog(show = false, state = EditorWaitDialogState.LOADING)
                }
                EditorViewModel.WaitingState.EffectActivated -> {
                    showWaitDialog(show = false, state = EditorWaitDialogState.LOADING)
                }
                else -> {
                }
            }
        }
    }

    /**
     * The view model decides the next step: either run it directly or ask for confirmation with
     * its own positive and negative actions.
     */
    private fun handleNextAction(action: EditorNextAction) {
        when (action) {
            is EditorNextAction.DoActionNext -> {
                action.onActionNext()
            }
            is EditorNextAction.ShowDialog -> {
                showConfirmationDialogInternal(
                    alertType = action.alertType,
                    positiveBlock = action.positiveBlock,
                    negativeBlock = action.negativeBlock
                )
            }
        }
    }

    /**
     * Passes this fragment to the editor module only through a weak reference, together with the
     * current video ranges and the captions flag.
     */
    private fun handleObjectEffectAction(
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect? = null,
        isCaptions: Boolean = false
    ) {
        viewModel.objectEffectEditorFeatureProvider.handleAction(
            moduleCallback = WeakReference(this),
            effectType = effectType,
            effect = effect,
            videoRangeList = videoRanges,
            isCaptions = isCaptions,
        )
    }

    private fun handleEffectErrorData(exception: Exception) {
        binding.editorParentView.showSnackbar(getEffectErrorMessage(exception))
    }

    /**
     * Network unavailability is checked before the exception type, so a network error of any type
     * gets the network message; an unmatched type uses its own message, or the unknown error text
     * when it has none.
     */
    private fun getEffectErrorMessage(e: Exception): String =
        when {
            e.isNetworkUnavailableError() -> {
                getString(com.fenriro.sdk.arcloud.R.string.exception_msg_network_unavailable)
            }
            else -> when (e) {
                is UnpackFileException,
                is EffectNotFoundException -> {
                    getString(com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_found)
                }
                is NotEnoughDiskSpaceException -> {
                    getString(com.fenriro.sdk.arcloud.R.string.exception_msg_no_space_left)
                }
                is MaskNotFoundException -> {
                    getString(com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_available)
                }
                is EffectsServerException -> {
                    getString(com.fenriro.sdk.arcloud.R.string.exception_msg_server_is_not_available)
                }
                else -> {
                    e.message ?: getString(com.fenriro.sdk.arcloud.R.string.exception_msg_unknown_error)
                }
            }
        }

    /**
     * A false checked flag puts the effect as the LUT and a true flag removes the LUT; either way
     * the effect is stored as the last LUT effect first, which onCancel later replays.
     */
    private fun handleCheckedColorEffect(checkableEffect: CheckableArEffect) {
        viewModel.setLastLutEffect(checkableEffect)
        if (!checkableEffect.checked) {
            viewModel.putLutEffect(checkableEffect.arEffect)
        } else {
            viewModel.removeLutEffect()
        }
    }

    /**
     * Video errors are only logged; an effects error while an effect is applying removes the last
     * overlay and the applied effect with the error's id.
     */
    private fun handlePlayerError(error: PlaybackError) {
        when (error) {
            is PlaybackError.Video -> {
            }
            is PlaybackError.Effects -> {
                if (isEffectApplying) {
                    binding.editorOverlayView.removeLastOverlay()
                    viewModel.removeAppliedEffect(error.effectId)
                }
            }
        }

        SdkLogger.warning(TAG, "Player error: Error while playing/seeking video or audio. Event = $error")
    }

    /**
     * Returns the drawable only when the provider yields a VisualEffectDrawable, after starting
     * the overlay effect in the effect's color; a missing provider or any other drawable type
     * gives null.
     */
    private fun startMaskEffect(effect: Effect): EffectDrawable? {
        return effect.provider?.provide()?.let { effectInfo ->
            when (effectInfo) {
                is VisualEffectDrawable -> {
                    binding.editorOverlayView.startEffect(getAssignedOverlayColor(effect))
                    effectInfo
                }
                else -> {
                    SdkLogger.warning(TAG, "Not supported effect = $effect")
                    null
                }
            }
        }
    }

    /**
     * Same as the mask path but accepts only a SpeedEffectDrawable.
     */
    private fun startTimeEffect(effect: Effect): EffectDrawable? {
        return effect.provider?.provide()?.let { effectInfo ->
            when (effectInfo) {
                is SpeedEffectDrawable -> {
                    binding.editorOverlayView.startEffect(getAssignedOverlayColor(effect))
                    effectInfo
                }
                else -> {
                    SdkLogger.warning(TAG, "Not supported effect = $effect")
                    null
                }
            }
        }
    }

    /**
     * Accepts only a VisualEffectDrawable, starting the overlay effect in the effect's color
     * before returning it.
     */
    private fun startVisualEffect(effect: Effect): EffectDrawable? {
        return effect.provider?.provide()?.let { effectInfo ->
            when (effectInfo) {
                is VisualEffectDrawable -> {
                    binding.editorOverlayView.startEffect(getAssignedOverlayColor(effect))
                    effectInfo
                }
                else -> {
                    SdkLogger.warning(TAG, "Not supported effect = $effect")
                    null
                }
            }
        }
    }

    /**
     * isLocal is true for a readable file URI, false for any other track and null for no track;
     * only false combined with missing media storage permissions stops here, and a null track
     * passes the check but does nothing.
     */
    override fun handleMusicTrack(trackData: TrackData?) {
        SdkLogger.debug(TAG, "handleMusicTrack = $trackData")
        viewModel.onAudioBrowserClose()

        val isLocal = trackData?.let { track ->
            track.localUri?.let { uri -> uri.isFileUrl() && uri.toFile().canRead() } == true
        }
        if (isLocal == false && !requireActivity().permissionsGranted(permissionsAllMediaStorage)) {
            return
        }
        trackData?.let(viewModel::handleRequestedAudioTrack)
    }

    /**
     * Recomputed on every read from the view model using the ranges in the arguments, so callers
     * always get the current ranges.
     */
    internal val videoRanges: VideoRangeList
        get() = viewModel.provideVideoRanges(args.videoRanges)

    /**
     * The surface, the board and the config viewer are left out of inset handling, so only the
     * other overlay children are padded.
     */
    override fun getViewsToApplyInsets(): Sequence<View> =
        binding.editorOverlayView.children
            .filterNot { view ->
                view == binding.editorOverlayView.binding.editorSurfaceParentView
                        || view == binding.editorOverlayView.binding.editorBoardView
                        || view == binding.editorOverlayView.binding.viewEditorConfigViewer.editorConfigViewerParentView
            }

    /**
     * Anchors the draft back dialog at the overlay's back button; the first action discards
     * changes and the second updates the draft.
     */
    private fun showBackDialog(doOnDiscardChanges: () -> Unit, doOnUpdateDraft: () -> Unit) {
        viewModel.backDialogProvider.show(
            parent = requireView(),
            anchor = binding.editorOverlayView.binding.editorBackView,
            doOnFirstAction = doOnDiscardChanges,
            doOnSecondAction = doOnUpdateDraft
        )
    }

    /**
     * The dialog gets the context through a weak reference and is shown in the child fragment
     * manager; both blocks default to doing nothing.
     */
    private fun showConfirmationDialogInternal(
        alertType: AlertType,
        positiveBlock: () -> Unit = {},
        negativeBlock: () -> Unit = {}
    ) {
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = alertType,
            doOnPositive = positiveBlock,
            doOnNegative = negativeBlock
        )
    }
}

/**
 * Passed to the view model as a plain function, so when it is invoked the next step reaches
 * whichever host callback the fragment holds at that moment, or nothing if it is detached.
 */
class NextActionHandler(private val fragment: EditorFragment) : (Boolean, Draft?) -> Unit {
    override fun invoke(skipExport: Boolean, savedDraft: Draft?) {
        fragment.actionCallback?.onEditorNext(skipExport, savedDraft)
    }
}
