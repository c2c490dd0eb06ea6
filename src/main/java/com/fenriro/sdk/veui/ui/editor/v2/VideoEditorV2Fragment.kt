/*
 * Drives a multi-track video editor screen. It binds a playback surface, a multi-line timeline, an
 * effects board and several action lists to a view model shared with the host activity, and
 * renders that model's LiveData into view changes. Input from the timeline, board, adapters,
 * popups and bottom sheets goes to the view model, which publishes a new view state that
 * observeViewState turns into shown and hidden controls. Host callbacks for back, next, gallery
 * and trimmer are resolved in onAttach and cleared in onDetach. onViewCreated runs initViews
 * before viewModel.onCreate and observeData, so callbacks and adapters are attached before the
 * model is started and observed.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.forceOpenKeyboardWithDelay
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ext.getInputMethodManager
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.core.ext.setTextBackgroundColor
import com.fenriro.sdk.core.ui.ActionItemAdapter
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorNextAction
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.TimelineMode
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.databinding.FragmentEditorV2Binding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.debugPretty
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.editing.AdjustTrackBottomSheet
import com.fenriro.sdk.veui.ui.editing.CaptionAction
import com.fenriro.sdk.veui.ui.editing.EffectType
import com.fenriro.sdk.veui.ui.editing.EffectTypeAdapter
import com.fenriro.sdk.veui.ui.editing.MusicAction
import com.fenriro.sdk.veui.ui.editing.StickerEffectAction
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.editing.TimelineContainerV2View
import com.fenriro.sdk.veui.ui.editing.TrimmerAction
import com.fenriro.sdk.veui.ui.editing.createBasePopupWindow
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

/**
 * Holds the same text as the literal tag that this fragment passes to SdkLogger in its debug
 * calls.
 */
const val LOG_TAG_EDITOR_V2 = "VideoEditorV2"

/**
 * Implements the sticker, gallery-permission, music, captions-sheet, captions-delete and volume
 * callback interfaces so pickers, dialogs and bottom sheets can report back here. Each
 * implementation passes the event on to the view model.
 */
class VideoEditorV2Fragment : SdkBaseFragment(R.layout.fragment_editor_v2), OnStickerEffectChangeHandler,
    GalleryPermissionRequestConsumer, OnMusicTrackHandler,
    VideoCaptionsV2BottomSheet.CaptionsBottomSheetCallback, CaptionsDeleteDialog.Callback,
    EditVolumeCallback {

    companion object {
        @JvmStatic
        fun newInstance(args: EditorArgs): VideoEditorV2Fragment {
            // The editor arguments travel in the fragment bundle under EXTRA_EDITOR_ARGS, and the
            // lazy args property reads them back from there.
            return VideoEditorV2Fragment().apply {
                arguments = bundleOf(EXTRA_EDITOR_ARGS to args)
            }
        }

        /**
         * Used as the log tag for the null-result branches in requestAudioTrack and openGallery.
         */
        const val TAG = "VideoEditingFragment"
        const val EXTRA_EDITOR_ARGS = "EXTRA_EDITOR_ARGS"
        /**
         * Divisor for the corner radius of the text background: 48px text gives 48 / 4 = 12px of
         * radius in getTextBackgroundRadius.
         */
        const val TEXT_BACKGROUND_RADIUS_COEFFICIENT = 4
    }

    /**
     * sharedViewModel scopes the model to the host activity, so it outlives this fragment;
     * onDestroy releases it and resets its view state for that reason.
     */
    internal val viewModel: VideoEditorV2ViewModel by sharedViewModel()

    internal val binding by viewBinding(FragmentEditorV2Binding::bind)

    /**
     * Set by openStickerPicker and read in onStickerEffectAdded, so the next sticker returned by
     * the picker replaces the current one when true and is added as a new one when false.
     */
    private var requestReplaceSticker: Boolean = false

    /**
     * Resolved once on first use and then cached; if the fragment has no context at that moment
     * the padding stays 0f for the fragment's lifetime.
     */
    private val textBackgroundPadding by lazy(LazyThreadSafetyMode.NONE) {
        context?.resources?.getDimension(R.dimen.editor_text_background_padding) ?: 0f
    }

    /**
     * Watches layout passes to measure how much of the window the soft keyboard covers, then lifts
     * the text actions view by that amount.
     */
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Last applied keyboard height, so the margin is rewritten only when the measured height
        // actually changes.
        private var previousValue = 0

        private fun getKeyboardHeight(): Int {
            val rootView = view ?: return 0
            // The visible display frame excludes the area the keyboard covers.
            val visibleFrame = Rect().also(rootView::getWindowVisibleDisplayFrame)
            // Example: a 2000px root with a visible frame from top 0 to bottom 1200 gives 2000 -
            // 1200 = 800px of keyboard; with nothing covering the window the result falls back
            // near 0.
            return rootView.height - (visibleFrame.bottom - visibleFrame.top)
        }

        private fun updateBottomSpaceHeight(keyboardHeight: Int) {
            // A bottom margin equal to the keyboard height keeps the text action controls just
            // above the keyboard.
            binding.editorTextActionsView.updateMargin(0, 0, 0, keyboardHeight)
        }

        override fun onGlobalLayout() {
            val keyboardHeight = getKeyboardHeight()
            // Layout passes fire often, so an unchanged height returns early and no margin update
            // is made.
            if (keyboardHeight == previousValue) return

            previousValue = keyboardHeight
            updateBottomSpaceHeight(keyboardHeight)
        }
    }

    /**
     * Wires every view-model LiveData to the views. It is called once per view from onViewCreated,
     * and every observer is tied to viewLifecycleOwner.
     */
    private fun observeData() {
        // Applies the thumbnail params already present with peekContent, which does not consume
        // the event. A recreated view still gets its thumbnails even if an earlier view already
        // handled the event.
        viewModel.timelineThumbParams.value?.let { thumbParams ->
            binding.editorTimelineView.setThumbsMeta(thumbParams.peekContent())
        }

        viewModel.timelineSelectedRangeData.observe(viewLifecycleOwner) { selectedRange ->
            binding.editorTimelineView.setSelectedRange(selectedRange)
        }

        // While playing, the button shows the pause icon; otherwise it shows the play icon.
        viewModel.playerPlayingData.nonNull().observe(viewLifecycleOwner) { isPlaying ->
            binding.playButton.setImageResource(
                if (isPlaying) {
                    R.drawable.ic_video_editor_pause
                } else {
                    R.drawable.ic_video_editor_play
                }
            )
        }

        viewModel.timelineVideoData.nonNull().observe(viewLifecycleOwner) { videoData ->
            binding.editorTimelineView.setVideoRanges(videoData.ranges, videoData.transitions)
        }

        // Player position drives both the timeline cursor and the board, so overlay objects match
        // the current frame.
        viewModel.playerPositionData.nonNull().observe(viewLifecycleOwner) { playerPosition ->
            binding.editorTimelineView.setPlayerPosition(playerPosition)
            binding.timelineEffectsBoardView.setPosition(playerPosition)
        }

        // The board gets the screen viewport so it can place objects over the video area.
        viewModel.screenViewportData.observe(viewLifecycleOwner) { viewport ->
            binding.timelineEffectsBoardView.screenViewport = viewport
        }

        viewModel.canAddNewSources.nonNull().observe(viewLifecycleOwner) { canAdd ->
            binding.editorTimelineView.availableToAddNewSources(canAdd)
        }

        // The timeline shows the total duration together with a validity flag from the duration
        // status.
        viewModel.durationStatusData.nonNull().observe(viewLifecycleOwner) { durationStatus ->
            binding.editorTimelineView.updateTotalDuration(
                durationStatus.valueMs,
                durationStatus.isValid
            )
        }

        viewModel.effectTypeList.nonNull().observe(viewLifecycleOwner) { effectTypes ->
            effectTypesAdapter.submitList(effectTypes)
        }

        // Every new effects list rebuilds both the board and the timeline through
        // onEffectsChanged.
        viewModel.effectsData.nonNull().observe(viewLifecycleOwner) { effects ->
            onEffectsChanged(effects)
        }

        viewModel.selectedEffect.observe(viewLifecycleOwner) { effect ->
            binding.editorTimelineView.setSelectedEffect(effect)
        }

        viewModel.textColorList.observe(viewLifecycleOwner) { colorList ->
            textColorAdapter.submitList(colorList)
        }

        viewModel.textTypefacesList.observe(viewLifecycleOwner) { typefaceList ->
            textTypefaceAdapter.submitList(typefaceList)
        }

        viewModel.currentEditorTextViewState.observe(viewLifecycleOwner) { textStyle ->
            onEditTextStyleChanged(textStyle)
        }

        // One-shot event: getContentIfNotHandled yields the content once, so the snackbar does not
        // reappear when the view is recreated.
        viewModel.captionsNotAvailableEvent.observe(viewLifecycleOwner) { captionsNotAvailableEvent ->
            captionsNotAvailableEvent?.getContentIfNotHandled()?.let {
                binding.videoEditingParentView.showSnackbar(
                    getString(R.string.captions_not_available_for_multiple_videos)
                )
            }
        }

        // Later thumbnail params arrive as events and are applied only once, while the peek above
        // covers the value present at start.
        viewModel.timelineThumbParams.nonNull().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let {
                binding.editorTimelineView.setThumbsMeta(it)
            }
        }

        // The timeline count is also set in initViews and onEffectsChanged, because effects can
        // change how many lines the timeline needs.
        binding.editorTimelineView.setTimelineCount(viewModel.timelineCount)

        // The view model decides what Next does, either a confirmation dialog or a direct action;
        // handleNextAction runs it once per event.
        viewModel.nextActionData.nonNull().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.run {
                handleNextAction(this)
            }
        }

        viewModel.nextActionErrors.nonNull().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let {
                binding.videoEditingParentView.showSnackbar(it)
            }
        }

        viewModel.errorMessageData.nonNull().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let {
                binding.videoEditingParentView.showSnackbar(it)
            }
        }

        // A plain callback rather than LiveData, so it is reassigned on each observeData call and
        // captures the current binding.
        viewModel.videoTimeline.onSplitUnavailable = {
            binding.videoEditingParentView.showSnackbar(
                getString(R.string.trimmer_error_split)
            )
        }

        // Each action list gets its items from the view model, which decides which actions fit the
        // current selection.
        viewModel.stickerActionList.nonNull().observe(viewLifecycleOwner) { actions ->
            stickersActionAdapter.submitList(actions)
        }

        viewModel.captionActionList.nonNull().observe(viewLifecycleOwner) { actions ->
            captionActionsAdapter.submitList(actions)
        }

        viewModel.trimmerActionList.nonNull().observe(viewLifecycleOwner) { actions ->
            trimmerActionAdapter.submitList(actions)
        }

        viewModel.musicActionList.nonNull().observe(viewLifecycleOwner) { actions ->
            musicActionAdapter.submitList(actions)
        }

        viewModel.textActionList.nonNull().observe(viewLifecycleOwner) { actions ->
            textActionAdapter.submitList(actions)
        }

        // View-state observers are registered after the data observers.
        observeViewState()
    }

    /**
     * Effect-type clicks open the matching feature. Clicks are processed only in the default state
     * and only while no popup is on screen, so a popup's anchor button cannot open a second flow.
     */
    private val effectTypesAdapter = EffectTypeAdapter { view, type ->
        val windowHidden = popupWindow?.isShowing != true
        SdkLogger.debug(
            "VideoEditorV2",
            "Editor: Click on effect type = $type, popup hidden = $windowHidden"
        )
        if (viewModel.isViewStateDefault && windowHidden) { // ignore clicks when popup is shown for add effect button
            // Stickers and music first pass the position check in handleApplyFeature; text opens a
            // popup anchored to the clicked item; any other type goes straight to the view model.
            when (type) {
                EffectType.STICKERS -> handleApplyFeature { viewModel.handleEffectType(type) }
                EffectType.TEXT -> showTextPopUpDialog(view)
                EffectType.MUSIC -> handleApplyFeature { viewModel.handleEffectType(type) }
                else -> viewModel.handleEffectType(type)
            }
        }
    }

    /**
     * Receives gestures from the effects board. It gives the board the preferred video size and
     * forwards only gesture ends and clicks to the view model.
     */
    private val boardActionsCallback = object : BoardView.OnActionCallback {

        override val videoSize: Size get() = viewModel.preferredVideoSize

        override fun onStartAction(effect: ObjectEffect) {

        }

        override fun onMove(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams
        ) {

        }

        override fun onDelete(effect: ObjectEffect) {

        }

        override fun onEndAction(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams
        ) {
            // Coordinates are committed once per gesture, at its end, not on every move.
            viewModel.updateEffectCoordinates(effect, coordinatesParams)
        }

        override fun onClick(effect: ObjectEffect?) {
            // Board clicks are ignored while the volume sheet is open, so the selection cannot
            // change under it.
            if (!isEditVolumeVisible()) {
                viewModel.handleBoardActionEffect(effect)
            }
        }
    }

    /**
     * The view model is told about the action first, then Add opens the picker for a new sticker
     * and Replace opens it with the replace flag set.
     */
    private val stickersActionAdapter = ActionItemAdapter { action ->
        viewModel.handleEffectAction(action)
        when (action) {
            is StickerEffectAction.Add -> {
                openStickerPicker()
            }
            is StickerEffectAction.Replace -> {
                openStickerPicker(true)
            }
            else -> {
                // Nothing
            }
        }
    }

    private val captionActionsAdapter = ActionItemAdapter { action ->
        viewModel.handleEffectAction(action)
        when (action) {
            is CaptionAction.Add -> {
                // Adding captions first asks whether to recreate them; a positive answer calls
                // requestCaptions(true).
                openCaptionsRecreationDialog()
            }
            is CaptionAction.Edit -> {
                showCaptionsPreviewBottomSheet()
            }
            is CaptionAction.Delete -> {
                // The delete dialog reports back through deleteAllCaptions or
                // deleteSelectedCaption in this fragment.
                CaptionsDeleteDialog().show(childFragmentManager, "CaptionsDeleteDialog")
            }
            else -> {

            }
        }
    }

    private val textActionAdapter = ActionItemAdapter { action ->
        viewModel.handleEffectAction(action)
    }

    /**
     * Trimmer actions go to the view model, and EditVolume also opens the volume sheet.
     */
    private val trimmerActionAdapter = ActionItemAdapter { action ->
        viewModel.handleEffectAction(action)

        if (action is TrimmerAction.EditVolume) {
            // The state is read after handleEffectAction has run. The sheet edits video volume
            // unless the editor is in the audio-editing state.
            val isVideo = viewModel.viewStateValue !is VideoEditorV2ViewModel.ViewState.EditAudio
            showVolumeBottomSheet(isVideo)
        }
    }

    /**
     * Add opens the audio menu only if the position allows a new effect, Adjust opens the trim
     * sheet, EditVolume edits audio volume and Replace asks for a track that replaces the current
     * one.
     */
    private val musicActionAdapter = ActionItemAdapter { action ->
        viewModel.handleEffectAction(action)

        when (action) {
            is MusicAction.Add -> handleApplyFeature { showAudioMenu() }
            is MusicAction.Adjust -> showAdjustBottomSheet()
            is MusicAction.EditVolume -> showVolumeBottomSheet(false)
            is MusicAction.Replace -> requestAudioTrack(true)
        }
    }

    /**
     * Color and typeface picks only update the view model; the new style comes back through
     * currentEditorTextViewState.
     */
    private val textColorAdapter = EditorV2TextColorAdapter { colorRes ->
        viewModel.selectTextColor(colorRes)
    }

    private val textTypefaceAdapter = EditorV2TextTypefaceAdapter { typeface ->
        viewModel.selectTypeface(typeface)
    }

    /**
     * Throws IllegalArgumentException on first use if the bundle lacks editor arguments, so a
     * fragment created without newInstance fails at onViewCreated.
     */
    private val args by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<EditorArgs>(EXTRA_EDITOR_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Source ranges handed to viewModel.onCreate when the view is created.
     */
    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        args.videoRanges
    }

    private val saveDrafts by lazy(LazyThreadSafetyMode.NONE) {
        args.saveDrafts
    }

    /**
     * The last popup shown. effectTypesAdapter checks it to block clicks while it is open, and it
     * is dropped in onDestroyView.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Supplies the timeline's settings and forwards its user events to the view model.
     */
    private val timelineCallback = object : TimelineContainerV2View.ActionCallback {

        // Time pointers are enabled and pinch scaling is disabled.
        override val supportsTimePointers: Boolean get() = true

        override val supportsScale: Boolean get() = false

        override fun getFormattedDuration(durationMs: Long): String =
            viewModel.timelineDurationFormatter.format(durationMs)

        // Thumbnail aspect comes from the view model, so timeline thumbs match the project format.
        override val aspectRatio get() = viewModel.provideThumbAspect()

        // Effects on the timeline cannot be made shorter than 100ms.
        override val minEffectDurationMs: Long get() = 100L

        override fun onPositionChanged(
            positionMs: Long,
            pauseVideo: Boolean,
            fromUser: Boolean
        ) {
            // fromUser is not passed on. The view model only learns whether to pause the video.
            viewModel.setTimelinePosition(positionMs, pauseVideo)
        }

        // Ignored while the volume sheet is open. The special add-audio item first updates the
        // selection and then opens the audio menu, if the position allows it.
        override fun changeEffectSelection(effect: TimedEffect?) {
            if (!isEditVolumeVisible()) {
                viewModel.changeEffectSelection(effect)
                when (effect) {
                    is AddAudioButtonEffect -> handleApplyFeature { showAudioMenu() }
                    else -> { /* Do nothing */
                    }
                }
            }
        }

        override fun onActionStarted(action: TimelineAction) {
            viewModel.onTimelineActionStarted()
        }

        // Does nothing unless the view model allows more sources. Otherwise it pauses playback and
        // opens the gallery, or asks the trimmer host for storage permission, whose answer comes
        // back through onGalleryPermissionsGranted.
        override fun onAddVideoClicked() {
            if (viewModel.canAddNewSources.value == true) {
                viewModel.pauseVideo()
                if (requireActivity().permissionsGranted(permissionsAllMediaStorage)) {
                    openGallery()
                } else {
                    trimmerActionCallback?.onGalleryPermissionsRequest()
                }
            }
        }

        // Clip selection is ignored while the volume sheet is open, matching board and effect
        // clicks.
        override fun onVideoRangeClicked(range: VideoRecordRange?) {
            if (!isEditVolumeVisible()) {
                viewModel.onVideoRangeClicked(range)
            }
        }

        override fun onVideoRangeLongClicked(range: VideoRecordRange) {
        }

        override fun onTransitionClicked(data: TransitionData) {
        }

        // Trim or move edits of a clip go to the view model, which republishes timelineVideoData.
        override fun onVideoRangeChanged(videoRecordRange: VideoRecordRange) {
            viewModel.updateRange(videoRecordRange)
        }

        override fun onEffectChanged(effect: TimedEffect) {
            viewModel.updateEffect(effect)
        }

        // Minimum clip length comes from the editor config rather than a fixed value like
        // minEffectDurationMs.
        override val minRangeDurationMs: Long get() =
            viewModel.editorConfig.trimmerMinSourceVideoDurationMs

        // The timeline asks for thumbnails with these params; the view model publishes them back
        // through timelineThumbParams, which observeData applies.
        override fun onLoadThumbs(params: ThumbParams) {
            viewModel.setTimelineThumbParams(params)
        }

        override fun onTimelineDurationPrepared(durationMs: Long) {
            viewModel.setTimelineDuration(durationMs)
        }
    }

    /**
     * Leaves text editing: focus moves to the video surface, the keyboard is hidden and the field
     * is emptied.
     */
    private fun clearFocusFromEditText() {
        with(binding) {
            videoSurfaceView.requestFocus()
            context?.getInputMethodManager()?.hideSoftInputFromWindow(
                editTextView.windowToken, 0
            )
            // Emptying the field matters because the EditText state fills in existing text only
            // when the field is empty.
            editTextView.setText("")
        }
    }

    /**
     * Always enabled: in the default state Back goes to the host, and in any other state it leaves
     * the current effect mode.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (viewModel.isViewStateDefault) {
                actionCallback?.onEditorBack()
            } else {
                handleEffectBackClick()
            }
        }
    }

    /**
     * Resolves three host callbacks, each from the parent fragment first and then from the
     * context. A missing one is logged and left null, and every later use is null-guarded.
     */
    override fun onAttach(context: Context) {
        SdkLogger.debug("VideoEditorV2", "Editor: onAttach")
        super.onAttach(context)
        actionCallback =
            (parentFragment as? EditorFragment.OnActionCallback
                ?: getContext() as? EditorFragment.OnActionCallback).also {
                if (it == null) {
                    if (getContext() == null) {
                        SdkLogger.error(
                            this::class.java.simpleName,
                            "Fragment not attached to host"
                        )
                    } else {
                        SdkLogger.error(
                            this::class.java.simpleName,
                            "Can not get ${EditorFragment.OnActionCallback::class.java.simpleName} callback"
                        )
                    }
                }
            }
        galleryResultHandler =
            (parentFragment as? OnGalleryResultHandler ?: getContext() as? OnGalleryResultHandler).also {
                if (it == null) {
                    if (getContext() == null) {
                        SdkLogger.error(
                            this::class.java.simpleName,
                            "Fragment not attached to host"
                        )
                    } else {
                        SdkLogger.error(
                            this::class.java.simpleName,
                            "Can not get ${OnGalleryResultHandler::class.java.simpleName} callback"
                        )
                    }
                }
            }
        trimmerActionCallback = (parentFragment as? VideoTrimmerFragment.ActionCallback
            ?: getContext() as? VideoTrimmerFragment.ActionCallback).also {
            if (it == null) {
                if (getContext() == null) {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Fragment not attached to host"
                    )
                } else {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get ${VideoTrimmerFragment.ActionCallback::class.java.simpleName} callback"
                    )
                }
            }
        }

        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    /**
     * Host receiving back and next events; set in onAttach and cleared in onDetach.
     */
    internal var actionCallback: EditorFragment.OnActionCallback? = null
    private var galleryResultHandler: OnGalleryResultHandler? = null
    private var trimmerActionCallback: VideoTrimmerFragment.ActionCallback? = null

    /**
     * The qualifier selects the timeline view provider bound for the video-editing effect
     * timeline.
     */
    private val timelineViewProvider: TimelineViewProvider by inject(
        named("videoEditingEffectTimelineViewProvider")
    )

    /**
     * Built with the fragment context on first access, which is in initViews when the board gets
     * its loader.
     */
    val imageLoader: ImageLoader by inject { parametersOf(requireContext()) }

    /**
     * The activity-scoped model outlives this fragment, so its resources are released and its view
     * state reset here.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.releaseResources()
        viewModel.resetViewState()
    }

    /**
     * Removes the keyboard listener, clears the playback surface from the model and drops the
     * popup reference, which would otherwise hold views of a destroyed layout.
     */
    override fun onDestroyView() {
        SdkLogger.debug("VideoEditorV2", "Editor: onDestroyView")
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(
            globalLayoutListener
        )
        super.onDestroyView()
        // The model stops rendering into this surface holder, which belongs to the view being
        // destroyed.
        viewModel.clearSurface(binding.videoSurfaceView.holder)
        popupWindow = null
    }

    override fun onDetach() {
        SdkLogger.debug("VideoEditorV2", "Editor: onDetach")
        super.onDetach()
        // Host references are cleared so a detached fragment keeps no activity or parent fragment
        // alive.
        actionCallback = null
        galleryResultHandler = null
        trimmerActionCallback = null
    }

    /**
     * On return to a screen still in text editing, the keyboard is reopened, since it closes while
     * the fragment is in the background.
     */
    override fun onResume() {
        SdkLogger.debug("VideoEditorV2", "Editor: onResume")
        super.onResume()
        if (viewModel.viewStateValue is VideoEditorV2ViewModel.ViewState.EditText) {
            focusOnEditText()
        }
    }

    override fun onPause() {
        SdkLogger.debug("VideoEditorV2", "Editor: onPause")
        super.onPause()

        // Playback stops whenever the fragment leaves the foreground.
        viewModel.pauseVideo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug("VideoEditorV2", "Editor: onViewCreated")

        // Listeners, adapters and the timeline callback are attached before the model starts, so
        // early values and callbacks land on configured views.
        initViews()

        // Starts the model with the source ranges and the surface holder used for playback.
        viewModel.onCreate(
            videoRanges.data, binding.videoSurfaceView.holder
        )
        observeData()
    }

    /**
     * One-time view setup: click handlers, timeline configuration, adapters, board and text
     * editing hooks.
     */
    private fun initViews() {
        with(binding) {
            // Attaches the keyboard-height listener that keeps the text actions above the
            // keyboard.
            root.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
            playButton.setOneFirePerIntervalClickListener {
                viewModel.togglePlay()
            }
            backButton.setOneFirePerIntervalClickListener {
                actionCallback?.onEditorBack()
            }

            editorNextButton.isActivated = true
            editorNextButton.setOneFirePerIntervalClickListener {
                handleNextClick()
            }
            effectsBack.setOneFirePerIntervalClickListener {
                handleEffectBackClick()
            }

            // Setup timeline
            editorTimelineView.setTimelineViewProvider(timelineViewProvider)
            editorTimelineView.actionCallback = timelineCallback
            // Multi-line mode with transitions off; the count and the visible maximum come from
            // the view model.
            editorTimelineView.mode = TimelineMode.MULTI
            editorTimelineView.shouldSetThumbsParamsDirectly = true
            editorTimelineView.supportsTransitions(false)
            editorTimelineView.setTimelineCount(viewModel.timelineCount)
            editorTimelineView.setMaxVisibleTimelineCount(viewModel.getMaxVisibleTimelineCount())

            // Setup adapters
            effectsRecyclerView.adapter = effectTypesAdapter
            stickersRecyclerView.adapter = stickersActionAdapter
            captionsRecyclerView.adapter = captionActionsAdapter
            trimmerActionsRecyclerView.adapter = trimmerActionAdapter
            musicActionsRecyclerView.adapter = musicActionAdapter
            textEffectsRecyclerView.adapter = textActionAdapter
            textColorsRecyclerView.adapter = textColorAdapter
            textTypefacesRecyclerView.adapter = textTypefaceAdapter

            // Setup effect board
            timelineEffectsBoardView.setImageLoader(imageLoader)
            timelineEffectsBoardView.onActionCallback = boardActionsCallback

            // Setup edit text view
            editTextView.setOnKeyboardClose {
                viewModel.resetViewState()
            }

            // Setup text actions view
            editorTextActionsView.actionCallback = editorTextActionsViewCallback

            doneButton.setOneFirePerIntervalClickListener {
                handleDoneClick()
            }

            voiceRecordButton.setOneFirePerIntervalClickListener {
                viewModel.handleVoiceRecordingClick()
            }

            // Preview prepares the export with true and reports the result to the host like Next,
            // but, unlike handleNextClick, does not release resources or clear selection.
            previewButton.setOneFirePerIntervalClickListener {
                viewModel.onPrepareExport(true) { hasModifyOperations, draft ->
                    actionCallback?.onEditorNext(hasModifyOperations, draft)
                }
            }

        }
    }

    /**
     * Maps each view state to the controls it needs. Each branch toggles only the views it lists,
     * so states such as EditVolume, AddCaptions and RecordVoice keep whatever the previous state
     * left visible. isInvisible keeps a view's layout space.
     */
    private fun observeViewState() {
        viewModel.viewState.nonNull().observe(viewLifecycleOwner) { viewState ->
            SdkLogger.debug("VideoEditorV2", "Editor: received new view state = $viewState")
            when (viewState) {
                // Default restores the full editing layout and ends any text input.
                VideoEditorV2ViewModel.ViewState.Default -> {
                    hideActionsLists()
                    binding.effectsBack.isInvisible = true
                    binding.voiceRecordButton.isInvisible = true
                    binding.editTextGroup.isInvisible = true
                    binding.timelineEffectsBoardView.isInvisible = false
                    binding.effectsRecyclerView.isVisible = true
                    binding.playButton.isVisible = true
                    binding.backButton.isVisible = true
                    binding.previewButton.isVisible = true
                    binding.editorTimelineView.isVisible = true
                    binding.editorNextButton.isVisible = true
                    clearFocusFromEditText()
                }
                VideoEditorV2ViewModel.ViewState.AddSticker -> {
                    hideActionsLists()
                    binding.effectsBack.isVisible = true
                    binding.stickersRecyclerView.isVisible = true
                    binding.effectsRecyclerView.isInvisible = true
                }
                // Clip editing turns on the timeline's gallery button and shows the trimmer
                // actions.
                VideoEditorV2ViewModel.ViewState.EditVideoRanges -> {
                    hideActionsLists()
                    binding.editorTimelineView.setSupportsGallery(true)
                    binding.editorNextButton.isVisible = true
                    binding.effectsBack.isVisible = true
                    binding.trimmerActionsRecyclerView.isVisible = true
                    binding.effectsRecyclerView.isInvisible = true
                }
                // Volume editing hides Next and turns off the gallery button, keeping the list
                // shown by the state before it.
                VideoEditorV2ViewModel.ViewState.EditVolume -> {
                    binding.editorNextButton.isInvisible = true
                    binding.editorTimelineView.setSupportsGallery(false)
                }
                // The text-effect list state: all navigation is shown and the input group is
                // hidden; clearing focus also empties the field for the next text.
                VideoEditorV2ViewModel.ViewState.AddText -> {
                    hideActionsLists()
                    binding.editTextGroup.isInvisible = true
                    binding.effectsRecyclerView.isInvisible = true
                    binding.timelineEffectsBoardView.isInvisible = false
                    binding.effectsBack.isVisible = true
                    binding.textEffectsRecyclerView.isVisible = true
                    binding.editorNextButton.isVisible = true
                    binding.backButton.isVisible = true
                    binding.editorTimelineView.isVisible = true
                    binding.playButton.isVisible = true
                    binding.previewButton.isVisible = true
                    clearFocusFromEditText()
                }
                is VideoEditorV2ViewModel.ViewState.EditText -> {
                    binding.effectsRecyclerView.isInvisible = true
                    binding.timelineEffectsBoardView.isInvisible = true
                    binding.editorNextButton.isInvisible = true
                    binding.playButton.isInvisible = true
                    binding.backButton.isInvisible = true
                    binding.previewButton.isInvisible = true
                    binding.editorTimelineView.isInvisible = true
                    binding.baseEditTextGroup.isVisible = true

                    val textToEdit = viewState.textToEdit
                    if (textToEdit != null) {
                        // Existing text is loaded only into an empty field, so a repeated EditText
                        // state does not overwrite what the user is typing.
                        if (binding.editTextView.text.toString().isEmpty()) {
                            binding.editTextView.setText(textToEdit.text)
                            // Puts the cursor at the end of the loaded text, then restores
                            // alignment, fill, color and typeface controls.
                            binding.editTextView.setSelection(binding.editTextView.length())
                            setTextActionsViewState(viewState.textToEdit.textActionsViewState)
                        }
                    }
                    focusOnEditText()
                }
                VideoEditorV2ViewModel.ViewState.AddCaptions -> {
                    binding.effectsRecyclerView.isInvisible = true
                    binding.editorNextButton.isInvisible = true
                    binding.backButton.isInvisible = true
                }
                VideoEditorV2ViewModel.ViewState.EditCaptions -> {
                    hideActionsLists()
                    binding.effectsRecyclerView.isInvisible = true
                    binding.editorNextButton.isVisible = true
                    binding.backButton.isVisible = true
                    binding.effectsBack.isVisible = true
                    binding.captionsRecyclerView.isVisible = true
                }
                VideoEditorV2ViewModel.ViewState.EditAudio -> {
                    hideActionsLists()
                    binding.effectsBack.isVisible = true
                    binding.musicActionsRecyclerView.isVisible = true
                    binding.effectsRecyclerView.isInvisible = true
                }
                // Voice recording shows the record button on top of the previous layout and hides
                // the music actions.
                VideoEditorV2ViewModel.ViewState.RecordVoice -> {
                    binding.effectsBack.isVisible = true
                    binding.effectsRecyclerView.isInvisible = true
                    binding.musicActionsRecyclerView.isInvisible = true
                    binding.voiceRecordButton.isVisible = true
                }
                else -> { /* Do nothing */
                }
            }
        }

        // The record button switches to its recording icon while recording runs.
        viewModel.isVoiceRecording.observe(viewLifecycleOwner) { isRecording ->
            binding.voiceRecordButton.setImageResource(
                if (isRecording) R.drawable.ic_voice_record_recording
                else R.drawable.ic_voice_record_button
            )
        }
    }

    /**
     * Sets every action list to INVISIBLE rather than GONE, so the layout does not shift when
     * states switch lists.
     */
    private fun hideActionsLists() {
        with(binding) {
            captionsRecyclerView.isInvisible = true
            textEffectsRecyclerView.isInvisible = true
            stickersRecyclerView.isInvisible = true
            trimmerActionsRecyclerView.isInvisible = true
            musicActionsRecyclerView.isInvisible = true
        }
    }

    /**
     * Applies the current text style to the input: gravity from the alignment, typeface, resolved
     * text color and a rounded background sized from the padding and text size.
     */
    private fun onEditTextStyleChanged(style: TextHelper.EditorTextViewStyle) {
        SdkLogger.debug(
            "VideoEditorV2",
            "Editor: onEditTextStyleChanged"
        )
        binding.editTextView.apply {
            gravity = style.alignment.value
            typeface = style.typeface
            setTextColor(ContextCompat.getColor(context, style.currentForegroundTextColorRes))
            setTextBackgroundColor(
                style.currentBackgroundTextColorRes,
                textBackgroundPadding,
                getTextBackgroundRadius(this)
            )
        }
    }

    /**
     * Rebuilds the board from the view model's object effects, then the timeline from the full
     * list, then the sound effects.
     */
    private fun onEffectsChanged(effects: List<TimedEffect>) {
        SdkLogger.debug(
            "VideoEditorV2",
            "Editor: onEffectsChanged, count = ${effects.size}, names = ${effects.debugPretty()}"
        )
        // update board
        with(binding) {
            timelineEffectsBoardView.setEffects(
                viewModel.getObjectEffectsFromTimeEffectsList(
                    effects
                )
            )
            // Re-applies the position, or 0 if none is known yet, so newly set objects appear for
            // the current frame at once.
            timelineEffectsBoardView.setPosition(
                (viewModel.playerPositionData.value ?: 0L)
            )
            // The count is refreshed before the effects are submitted, because new effects can
            // need another timeline line.
            editorTimelineView.setTimelineCount(viewModel.timelineCount)
            // update timeline
            editorTimelineView.submitEffectList(effects)
        }
        // Update sound effects
        viewModel.updateSoundEffects()
    }

    /**
     * Example: a 40px text size gives a 10px corner radius.
     */
    private fun getTextBackgroundRadius(editText: TextView): Float {
        return editText.textSize / TEXT_BACKGROUND_RADIUS_COEFFICIENT
    }

    /**
     * Pauses playback and shows a menu to add an audio track or start a voiceover, anchored below
     * the effect-type list. Storing it in popupWindow blocks effect clicks while it is open.
     */
    internal fun showAudioMenu() {
        viewModel.pauseVideo()
        popupWindow = createBasePopupWindow(
            resources = resources,
            inflater = requireActivity().layoutInflater,
            firstTextRes = R.string.music_add_audio,
            firstIconRes = R.drawable.ic_v2_add_audio,
            secondTextRes = R.string.video_editing_voiceover,
            secondIconRes = R.drawable.ic_voiceover,
            firstCallback = {
                requestAudioTrack()
            },
            secondCallback = {
                viewModel.prepareVoiceRecord()
            }
        )
        popupWindow?.showAsDropDown(binding.effectsRecyclerView)
    }

    /**
     * Text popup: the first item starts adding text, if the position allows it. The second
     * switches to the text effect type, then asks to recreate existing captions or requests new
     * ones without restart.
     */
    private fun showTextPopUpDialog(anchorView: View) {
        popupWindow = createBasePopupWindow(
            resources = resources,
            inflater = requireActivity().layoutInflater,
            firstTextRes = R.string.add_text_popup_add_text,
            firstIconRes = R.drawable.ic_add_text_small,
            secondTextRes = R.string.add_text_popup_add_captions,
            secondIconRes = R.drawable.ic_captions_small,
            firstCallback = {
                handleApplyFeature { viewModel.onOpenAddText() }
            },
            secondCallback = {
                viewModel.handleEffectType(EffectType.TEXT)
                if (viewModel.containsCaptions()) {
                    openCaptionsRecreationDialog()
                } else {
                    requestCaptions(false)
                }
            }
        )
        popupWindow?.showAsDropDown(anchorView)
    }

    /**
     * The sheet height is the root height minus the status bar. It is shown on the activity's
     * fragment manager, unlike the sheets and dialogs shown on childFragmentManager.
     */
    private fun showAdjustBottomSheet() {
        AdjustTrackBottomSheet.newInstance(binding.root.height - getSystemStatusBarHeight())
            .show(requireActivity().supportFragmentManager, "AdjustTrackBottomSheet")
    }

    /**
     * Leaving an effect mode returns to the default state and drops the selected effect.
     */
    private fun handleEffectBackClick() {
        SdkLogger.debug("VideoEditorV2", "Editor: handleEffectBackClick")
        viewModel.resetViewState()
        viewModel.removeEffectSelection()
    }

    /**
     * Prepares the export without preview. Once it is ready the host gets the result, then the
     * model releases resources and clears the selection.
     */
    private fun handleNextClick() {
        SdkLogger.debug("VideoEditorV2", "Editor: handleNextClick")
        viewModel.onPrepareExport(
            false
        ) { hasModifyOperations, draft ->
            actionCallback?.onEditorNext(hasModifyOperations, draft)
            viewModel.releaseResources()
            viewModel.removeEffectSelection()
        }
    }

    /**
     * Forwards text-style toggles: fill and alignment go to the view model, while color and
     * typeface toggles show or hide their own lists.
     */
    private val editorTextActionsViewCallback = object :
        VideoEditorV2TextActionsView.Callback {
        override fun onFillTypeChanged(isFillBackground: Boolean) {
            viewModel.changeTextFillBackground(isFillBackground)
        }

        override fun onColorSelectionChanged(isSelected: Boolean) {
            binding.textColorsRecyclerView.isInvisible = isSelected.not()
        }

        override fun onTypefaceSelectionChanged(isSelected: Boolean) {
            binding.textTypefacesRecyclerView.isInvisible = isSelected.not()
        }

        override fun onAlignmentChanged(currentTextAlignment: TextOnVideoAlignment) {
            viewModel.changeTextAlign(currentTextAlignment)
        }
    }

    /**
     * The view model reads the text and its background settings straight from the input, then the
     * screen goes back to the text-effect list with no control selected.
     */
    private fun handleDoneClick() {
        SdkLogger.debug("VideoEditorV2", "Editor: handleDoneClick")
        viewModel.handleDoneTextButton(
            binding.editTextView, textBackgroundPadding, getTextBackgroundRadius(binding.editTextView)
        )
        viewModel.onOpenAddText()
        binding.editorTextActionsView.clearSelection()
    }

    /**
     * Restores the text controls for an edited text; the color and typeface lists scroll to the
     * stored indices.
     */
    private fun setTextActionsViewState(textActionsViewState: TextHelper.TextActionsViewState) {
        with(binding) {
            editorTextActionsView.currentTextAlignment = textActionsViewState.alignment
            editorTextActionsView.isTextFillBackground = textActionsViewState.isFillBackground
            textColorsRecyclerView.scrollToPosition(textActionsViewState.selectedColorIndex)
            textTypefacesRecyclerView.scrollToPosition(textActionsViewState.selectedTypefaceIndex)
        }
    }

    /**
     * Asks the music provider for a track. A direct content result needs nothing here, and a UI
     * result hands the intent to the provider with a weak fragment reference.
     */
    internal fun requestAudioTrack(replaceCurrentAudio: Boolean = false) {
        val bundle = viewModel.createRequestTrackBundle(replaceCurrentAudio)
        when (val result =
            viewModel.musicTrackProvider.requestContent(requireContext(), bundle)) {
            is ContentFeatureProvider.Result.Content -> {
                // Nothing to do
            }
            is ContentFeatureProvider.Result.RequestUi -> {
                viewModel.musicTrackProvider
                    .handleResult(WeakReference(this), result.intent) { }
            }
            // A null result is logged as a warning and nothing else happens.
            null -> SdkLogger.warning(TAG, "Unhandled state - null")
        }
    }

    /**
     * Called with the result of the gallery permission request.
     */
    override fun onGalleryPermissionsGranted(granted: Boolean) {
        // A denied request leaves the gallery closed and shows nothing.
        if (granted) {
            openGallery()
        }
    }

    /**
     * The hit rect is in the parent's coordinates, so the test holds when the event's x and y
     * share that coordinate space.
     */
    private fun MotionEvent.checkTouchOnView(view: View): Boolean {
        val hitRect = Rect()
        view.getHitRect(hitRect)
        return hitRect.contains(x.toInt(), y.toInt())
    }

    // Passes a release that lands on the play button to it and toggles playback
    internal fun handleOutsideMotionEvent(ev: MotionEvent) {
        // Only a release inside the play button counts; presses and moves are ignored.
        if (ev.action == MotionEvent.ACTION_UP && ev.checkTouchOnView(binding.playButton)) {
            binding.playButton.dispatchTouchEvent(ev)
            viewModel.togglePlay()
        }
    }

    /********* VIDEO CAPTIONS *******/

    override fun onBottomSheetCanceled() {
        // Nothing here.
    }

    /**
     * The captions sheet asks to edit the captions, so the view model switches to caption editing.
     */
    override fun onOpenCaptionsEditing() {
        viewModel.onEditCaptions()
    }

    /**
     * Closing caption generation returns to the default state.
     */
    override fun onCloseCaptionsGeneration() {
        viewModel.resetViewState()
    }

    /******* DELETING CAPTIONS **********/

    override fun deleteAllCaptions() {
        viewModel.deleteAllCaptions()
    }

    override fun deleteSelectedCaption() {
        viewModel.deleteSelectedCaption()
    }

    /*********************************/

    private fun openCaptionsRecreationDialog() {
        // The confirmation dialog uses the child fragment manager; only a positive answer restarts
        // caption processing.
        viewModel.confirmationDialogProvider.show(
            WeakReference(requireContext()),
            childFragmentManager,
            EditorAlertType.CREATE_NEW_CAPTIONS,
            doOnPositive = { requestCaptions(true) }
        )
    }

    private fun focusOnEditText() {
        val context = requireContext()
        // Without an input method manager the keyboard is not opened and nothing is reported.
        binding.editTextView.forceOpenKeyboardWithDelay(context.getInputMethodManager() ?: return)
    }

    private fun requestCaptions(isRestart: Boolean) {
        // If the view model refuses processing, no captions are started and no sheet is shown.
        val isContinueProcessing = viewModel.prepareCaptionsProcessing()
        SdkLogger.debug("VideoEditorV2", "Request captions: allowed = $isContinueProcessing, restart = $isRestart")
        if (isContinueProcessing) {
            viewModel.onAddCaptions(isRestart)
            showCaptionsPreviewBottomSheet()
        }
    }

    private fun showCaptionsPreviewBottomSheet() {
        // Peek height aligns the sheet with the play button, and the maximum height lets it reach
        // the top of the video.
        VideoCaptionsV2BottomSheet.newInstance(
            calculatePeekHeightOfCaptionBottomSheet(),
            calculateMaxHeightOfCaptionBottomSheet()
        ).show(
            childFragmentManager, "CaptionsBottomSheet"
        )
    }

    private fun showVolumeBottomSheet(isVideo: Boolean) {
        // The tag lookup keeps a second volume sheet from opening over the first.
        if (isEditVolumeVisible()) {
            SdkLogger.debug("VideoEditorV2", "Volume bottom sheet is already visible")
            return
        }
        with(viewModel.prepareEditVolume(isVideo)) {
            SdkLogger.debug(
                "VideoEditorV2",
                "Show volume bottom sheet: video = $isVideo, volumeParams = $this"
            )
            // The view model prepares the volume params that the sheet starts from; sheet height
            // is root height minus the status bar.
            EditVolumeV2BottomSheet.newInstance(
                binding.root.height - getSystemStatusBarHeight(),
                isVideo,
                this
            ).apply {
                // Touches the sheet does not handle are passed here, so the play button behind the
                // sheet still toggles playback.
                dispatchEventConsumer = { event ->
                    handleOutsideMotionEvent(event)
                }
            }.also { bottomSheet ->
                bottomSheet.showNow(childFragmentManager, "EditVolumeV2")
                // Setting a listener replaces the DialogFragment's own one, so the sheet's
                // onDismiss is called first to keep its normal teardown, then the model leaves
                // volume editing.
                bottomSheet.dialog?.setOnDismissListener { dialog ->
                    bottomSheet.onDismiss(dialog)
                    viewModel.onCloseEditVolume(isVideo)
                }
            }

        }
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        // The flag set by openStickerPicker decides whether this sticker replaces the selected
        // one.
        viewModel.handleStickerEffect(params, requestReplaceSticker)
    }

    override fun handleMusicTrack(trackData: TrackData?) {
        trackData?.let {
            // The chosen file is validated before use; any result other than ACCEPTABLE rejects
            // the track.
            val trackValidationResult = viewModel.trackDataValidator.validateByUri(
                trackData.localUri,
                3000L
            )
            if (trackValidationResult != TrackDataValidationResult.ACCEPTABLE) {
                // A rejected track shows its description as a snackbar when one exists; otherwise
                // it is dropped silently.
                trackValidationResult.getDescription(requireContext())?.let {
                    binding.root.showSnackbar(
                        it
                    )
                }
            } else {
                viewModel.handleTrack(trackData)
            }
        }
        // The replace state is reset after every answer, including a null track, so a later
        // request does not replace the audio by mistake.
        viewModel.resetTrackReplaceState()
    }

    /**
     * Receives clips picked from the gallery. An empty list adds nothing, but the trimmer host is
     * still told it is ready.
     */
    fun addFromGallery(ranges: List<VideoRecordRange>) {
        SdkLogger.debug("VideoEditorV2", "Add media from gallery, count = ${ranges.size}")
        if (ranges.isNotEmpty()) {
            viewModel.addVideoRanges(ranges)
        }
        trimmerActionCallback?.onTrimmerReady()
    }

    private fun calculateMaxHeightOfCaptionBottomSheet(): Int {
        val videoLocation = IntArray(2)
        binding.videoSurfaceView.getLocationInWindow(videoLocation)
        // Screen height minus the video's top plus the status bar: with a 2400px screen, video top
        // at 300 and an 80px bar, 2400 - 300 + 80 = 2180.
        return Resources.getSystem().displayMetrics.heightPixels - videoLocation[1] + getSystemStatusBarHeight()
    }

    private fun calculatePeekHeightOfCaptionBottomSheet(): Int {
        val buttonLocation = IntArray(2)
        binding.playButton.getLocationInWindow(buttonLocation)
        // With a 2400px screen, button top at 1800, a 120px button and an 80px bar, 2400 - 1800 +
        // 120 + 80 = 800.
        return Resources.getSystem().displayMetrics.heightPixels - buttonLocation[1] + binding.playButton.height + getSystemStatusBarHeight()
    }

    internal fun openStickerPicker(replaceCurrent: Boolean = false) {
        // The flag is set before the request, because the picker returns through
        // onStickerEffectAdded.
        requestReplaceSticker = replaceCurrent
        // The picker opens only if the activity implements the object-effect handler; otherwise
        // the call does nothing.
        val parentActivity = requireActivity()
        (parentActivity as? OnObjectEffectEditorActionHandler)?.handleAddObjectEffect(
            ObjectEffect.StickerEffect::class,
            null
        )
    }

    private fun openGallery() {
        SdkLogger.debug("VideoEditorV2", "Editor: openGallery")
        val bundle = viewModel.createMediaRequestContentBundle()
        when (val result =
            viewModel.mediaContentProvider.requestContent(requireContext(), bundle)) {
            is ContentFeatureProvider.Result.Content -> {
                // Content returned directly goes to the host at once, and a null list becomes an
                // empty one.
                galleryResultHandler?.handleGalleryResult(
                    OpenGalleryMode.ADD_TO_VIDEO_EDITING,
                    result.content ?: emptyList()
                )
            }
            is ContentFeatureProvider.Result.RequestUi -> {
                // For a UI result the provider launches the picker and passes its media to the
                // host, again with null turned into an empty list.
                viewModel.mediaContentProvider.handleResult(
                    WeakReference<Fragment>(this),
                    result.intent
                ) { mediaData ->
                    galleryResultHandler?.handleGalleryResult(
                        OpenGalleryMode.ADD_TO_VIDEO_EDITING,
                        mediaData ?: emptyList()
                    )
                }
            }
            null -> SdkLogger.debug(TAG, "Cannot open gallery: FeatureProvider result is NULL")
        }
    }

    /**
     * Runs the block only when the view model allows an effect at the current position; otherwise
     * a snackbar explains why.
     */
    private fun handleApplyFeature(block: () -> Unit) {
        if (viewModel.canAddEffect()) {
            block()
        } else {
            binding.videoEditingParentView.showSnackbar(getString(R.string.msg_position_unavailable))
        }
    }

    override fun onEditVolumeChangeInProgress(isInProgress: Boolean) {
        // Do nothing
    }

    override fun onVolumeChanged(progress: Int, isVideo: Boolean) {
        // Each slider change goes to the view model for the video or the audio track.
        viewModel.handleVolume(progress, isVideo)
    }

    override fun onVolumeApply() {
        // Do nothing
    }

    /**
     * Discarding puts back the volume the sheet started from, which can be null.
     */
    override fun onVolumeDiscard(initialVolume: Int?, isVideo: Boolean) {
        SdkLogger.debug(
            "VideoEditorV2",
            "onVolumeDiscard video = $isVideo, v = $initialVolume"
        )
        viewModel.handleVolume(initialVolume, isVideo)
    }

    /**
     * True only while the volume sheet is attached under its tag and visible; several handlers use
     * it to block input.
     */
    private fun isEditVolumeVisible(): Boolean {
        // The volume sheet is shown through the child fragment manager
        val volumeFragment = childFragmentManager.findFragmentByTag(
            "EditVolumeV2"
        )
        return volumeFragment?.isVisible == true
    }

    private fun handleNextAction(action: EditorNextAction) {
        // A dialog action runs its positive or negative block when answered; DoActionNext runs at
        // once, and any other action type is ignored.
        if (action is EditorNextAction.ShowDialog) {
            showConfirmationDialogInternal(
                action.alertType,
                action.positiveBlock,
                action.negativeBlock
            )
        } else if (action is EditorNextAction.DoActionNext) {
            action.onActionNext.invoke()
        }
    }

    /**
     * Both blocks default to no-ops, so callers may give neither, either or both.
     */
    internal fun showConfirmationDialogInternal(
        drawerType: AlertType,
        positiveBlock: () -> Unit = {},
        negativeBlock: () -> Unit = {}
    ) {
        SdkLogger.debug("VideoEditorV2", "show confirmation dialog = $drawerType")
        viewModel.confirmationDialogProvider.show(
            WeakReference(requireContext()),
            childFragmentManager,
            drawerType,
            doOnPositive = positiveBlock,
            doOnNegative = negativeBlock
        )
    }

    /**
     * Window insets go only to the root container.
     */
    override fun getViewsToApplyInsets(): Sequence<View> = sequenceOf(binding.videoEditingParentView)
}
