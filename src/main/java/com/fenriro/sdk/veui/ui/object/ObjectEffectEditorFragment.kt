/*
 * Runs the timeline editor for object effects (text, stickers and captions) over a list of video
 * ranges, taking the ranges, effect type and captions flag from the fragment arguments. A timeline
 * view, a board view for on-video placement, a playback bar and a row of action buttons each get a
 * callback object that forwards user input to an activity-shared ObjectEffectEditorViewModel.
 * LiveData and a thumbnail flow from that view model then drive the same views back, so the
 * fragment holds almost no editing state of its own. The calls must run in order: onAttach hands
 * the view model the initial effect data and registers the back callback, then onViewCreated
 * prepares playback on the surface holder and only then calls initView and observeData. Done,
 * cancel and back all end in popping the parent back stack, and unsaved changes are confirmed
 * first.
 */
package com.fenriro.sdk.veui.ui.`object`

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Size
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.databinding.FragmentTimelineEditorBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.ActionButtonsAdapter
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.captions.CaptionsBottomSheet
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.textstyle.TextStyleBottomSheet
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import by.kirich1409.viewbindingdelegate.internal.emptyVbCallback
import by.kirich1409.viewbindingdelegate.viewBinding
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

/**
 * Implements the text, sticker and captions-delete callbacks so that text editors, sticker pickers
 * and the captions delete dialog can report results straight back to this fragment.
 */
class ObjectEffectEditorFragment :
    SdkBaseFragment(R.layout.fragment_timeline_editor),
    OnTextEffectChangeHandler,
    OnStickerEffectChangeHandler,
    CaptionsDeleteDialog.Callback {

    /**
     * Read from the arguments on first access, so it must not be touched before arguments are set;
     * missing ranges throw IllegalArgumentException rather than letting the editor open with no
     * video.
     */
    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    private val effectType by lazy(LazyThreadSafetyMode.NONE) {
        // Stored as a Java Class because the bundle keeps it as a Serializable (newInstance puts
        // effectType.java); the cast is unchecked, and callers use effectType.kotlin to compare
        // with KClass values.
        requireArguments().getSerializable(EXTRA_EFFECT_TYPE) as Class<out ObjectEffect>
    }

    private val isCaptions by lazy(LazyThreadSafetyMode.NONE) {
        // Defaults to false when the argument is absent, which selects the plain text or sticker
        // flow.
        requireArguments().getBoolean(EXTRA_IS_CAPTIONS, false)
    }

    /**
     * Bound to the fragment's already-inflated view through requireView, so it is valid only while
     * the view exists, between onViewCreated and view destruction.
     */
    private val binding: FragmentTimelineEditorBinding by viewBinding(
        { fragment: Fragment -> FragmentTimelineEditorBinding.bind(fragment.requireView()) },
        emptyVbCallback()
    )

    /**
     * Scoped to the host activity, so other fragments of the same activity see the same instance
     * and its state.
     */
    private val viewModel by sharedViewModel<ObjectEffectEditorViewModel>()

    /**
     * Enabled from creation; with pending changes it asks for confirmation before closing,
     * otherwise it closes at once.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (viewModel.containsChanges()) {
                showExitConfirmationDialog()
            } else {
                closeObjectEditor()
            }
        }
    }

    private val playbackControllerCallback = object : PlaybackControllerView.Callback {
        override fun switchPlayback() {
            viewModel.changePlayState()
        }

        override fun done() {
            // Effects are saved before the back stack is popped, so closing never drops the edits.
            viewModel.saveEffects()
            closeObjectEditor()
        }

        override fun cancel() {
            // Cancel reuses the back-press logic so both paths show the same unsaved-changes
            // confirmation.
            onBackCallback.handleOnBackPressed()
        }
    }

    /**
     * Lazy because it needs the view model and effectType, which in turn need the arguments; the
     * adapter is built once with the actions the view model allows for this effect type.
     */
    private val actionButtonsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonsAdapter(viewModel.getAvailableActions(effectType)) { newAction ->
            when (newAction) {
                is ObjectEffectTimelineEditorAction.AddText -> {
                    // Text is added only if the view model has room; playback pauses and the board
                    // is hidden while the activity opens the text editor, and resetState shows it
                    // again.
                    if (viewModel.availableToAddEffect()) {
                        viewModel.setPlayState(false)
                        showBoard(false)
                        (requireActivity() as? OnObjectEffectEditorActionHandler)
                            ?.handleAddObjectEffect(ObjectEffect.TextEffect::class, null)
                    }
                }

                is ObjectEffectTimelineEditorAction.NewCaptions -> {
                    // With existing captions the user must confirm before the current captions are
                    // restarted; without any, the restart and the preview sheet follow at once.
                    if (viewModel.containsCaptionsEffects()) {
                        viewModel.playCaptions(false)
                        viewModel.confirmationDialogProvider.show(WeakReference(requireContext()), childFragmentManager, EditorAlertType.CREATE_NEW_CAPTIONS, doOnPositive = {
                            viewModel.restartCaptions()
                            showCaptionsPreviewBottomSheet()
                        })
                    } else {
                        viewModel.restartCaptions()
                        showCaptionsPreviewBottomSheet()
                    }
                }

                is ObjectEffectTimelineEditorAction.AddSticker -> {
                    // Unlike AddText, the board stays visible while the sticker picker is open.
                    if (viewModel.availableToAddEffect()) {
                        viewModel.setPlayState(false)
                        (requireActivity() as? OnObjectEffectEditorActionHandler)
                            ?.handleAddObjectEffect(ObjectEffect.StickerEffect::class, null)
                    }
                }

                is ObjectEffectTimelineEditorAction.Style -> {
                    // The timeline scroll is finished first so the style sheet opens at a settled
                    // position; the sheet's tag is what checkThatSelectionAvailable looks for.
                    binding.timelineEffectEditorVideoTimelineView.forceFinishOfScroll()
                    viewModel.onOpenTextStyle()
                    TextStyleBottomSheet.newInstance(
                        calculatePeekHeightOfCaptionBottomSheet(),
                        calculateMaxHeightOfCaptionBottomSheet(),
                    ).show(childFragmentManager, "TextStyleBottomSheet")
                }

                is ObjectEffectTimelineEditorAction.Edit -> {
                    // Editing applies only to text effects; for anything else the lambda returns
                    // without acting.
                    val effect = viewModel.selectedEffect.value as? ObjectEffect.TextEffect ?: return@ActionButtonsAdapter
                    viewModel.setPlayState(false)
                    // Captions are edited as a whole list in the preview sheet, while a plain text
                    // effect goes back to the text editor with the existing effect passed in.
                    if (effect.isCaptionEffect()) {
                        viewModel.restoreCaptionsListFromEffects()
                        showCaptionsPreviewBottomSheet()
                    } else {
                        showBoard(false)
                        (requireActivity() as? OnObjectEffectEditorActionHandler)
                            ?.handleAddObjectEffect(ObjectEffect.TextEffect::class, effect)
                    }
                }

                is ObjectEffectTimelineEditorAction.Delete -> {
                    // Caption deletion goes through CaptionsDeleteDialog, which calls back
                    // deleteAllCaptions or deleteSelectedCaption; other effects are deleted at
                    // once, and with no selection nothing happens.
                    viewModel.selectedEffect.value?.also { selectedEffect ->
                        if (selectedEffect.isCaptionEffect()) {
                            CaptionsDeleteDialog().show(childFragmentManager, "CaptionsDeleteDialog")
                        } else {
                            viewModel.deleteSelectedEffect()
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Connects the timeline view to the view model: positions, selection, effect edits, thumbnails
     * and timeline-row changes.
     */
    private val timelineCallback = object : TimelineContainerView.ActionCallback {

        override fun getSupportsTimePointers(): Boolean = true

        override fun getSupportsScale(): Boolean = true

        override fun getSupportsTimelineCountIncrement(): Boolean = true

        override fun onPositionChanged(positionMs: Long, pauseVideo: Boolean, fromUser: Boolean) {
            // The timeline reports Long milliseconds while the view model takes Int, so the value
            // is narrowed with toInt.
            viewModel.setVideoPosition(positionMs.toInt(), pauseVideo, fromUser)
        }

        override fun recalculateEffect(effect: TimedEffect): TimedEffect? {
            // Returns null for every effect, so this editor supplies no recalculated effect to the
            // timeline.
            return null
        }

        override fun onEffectChanged(effect: TimedEffect) {
            // The cast assumes every timeline effect is an ObjectEffect; any other TimedEffect
            // would throw ClassCastException.
            viewModel.updateEffect(effect as ObjectEffect)
        }

        override fun changeEffectSelection(effect: TimedEffect?) {
            // Ignored while the text style sheet is open; a null or non-ObjectEffect argument
            // becomes null through as?.
            checkThatSelectionAvailable {
                viewModel.changeEffectSelection(effect as? ObjectEffect)
            }
        }

        override fun onLoadThumbs(thumbParams: ThumbParams) {
            // Thumbnails are always requested over the full list of video ranges from the
            // arguments.
            viewModel.requestThumbs(thumbParams, videoRanges.data)
        }

        override fun getMinEffectDurationMs(): Long = viewModel.minEffectDurationMs

        override fun getFormattedDuration(durationMs: Long): String =
            viewModel.timelineDurationFormatter.format(durationMs)

        override fun onActionStarted(action: TimelineAction) {
            viewModel.onTimelineActionStarted()
        }

        override fun incrementTimelineCount(topIncrement: Boolean) {
            viewModel.incrementTimelineCount(topIncrement)
        }

        // False for every effect, so the timeline never asks for an immediate view refresh here.
        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = false

        override fun getAspectRatio(): Float = viewModel.provideThumbAspect()
    }

    /**
     * Connects the on-video board to the view model; during a drag only the end of the gesture
     * changes data.
     */
    private val boardActionCallback = object : BoardView.OnActionCallback {

        override fun onClick(effect: ObjectEffect?) {
            checkThatSelectionAvailable {
                // A tap on an effect selects it, and a tap with no effect clears the selection;
                // both are skipped while the style sheet is open.
                effect?.also(viewModel::selectEffect) ?: viewModel.removeEffectSelection()
            }
        }

        override fun onStartAction(effect: ObjectEffect) {
            checkThatSelectionAvailable {
                viewModel.selectEffect(effect)
            }
        }

        override fun onMove(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            // coordinates are applied in onEndAction
        }

        override fun onEndAction(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            // Coordinates are committed once per gesture, when the drag or transform ends.
            viewModel.updateEffectCoordinates(effect, coordinatesParams)
        }

        override fun onDelete(effect: ObjectEffect) {
            // do nothing
        }

        // Read from the view model on every access, so the board always sees its current preferred
        // size.
        override val videoSize: Size get() = viewModel.preferredVideoSize
    }

    /**
     * Wires every view to its callback and to view-model state; it must run after prepare and
     * before observeData.
     */
    private fun initView() {
        binding.timelineEffectEditorVideoTimelineView.actionCallback = timelineCallback
        binding.timelineEffectEditorVideoTimelineView.setVideoRanges(videoRanges.data)
        binding.timelineEffectEditorVideoTimelineView.updateTotalDuration(videoRanges.data.calculateDuration())

        // The named qualifier selects the object-effect timeline provider; the delegate resolves
        // on first use in the next line.
        val timelineViewProvider: TimelineViewProvider by inject(named("objectEffectTimelineViewProvider"))
        binding.timelineEffectEditorVideoTimelineView.setTimelineViewProvider(timelineViewProvider)
        // Sets the initial row count; observeData resets it on every effect-list emission.
        binding.timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.timelineCount)
        binding.timelineEffectEditorVideoTimelineView.setMaxVisibleTimelineCount(viewModel.maxVisibleTimelineCount)
        binding.timelineEffectEditorVideoTimelineView.showVideoVolume(false)


        binding.playbackView.callback = playbackControllerCallback
        binding.timelineEffectEditorActionButtonsRecyclerView.setAdapter(actionButtonsAdapter)

        // Built with the current Context as a Koin parameter and resolved when handed to the
        // board.
        val imageLoader: ImageLoader by inject { parametersOf(requireContext()) }
        binding.timelineEffectEditorBoardView.setImageLoader(imageLoader)
        binding.timelineEffectEditorBoardView.onActionCallback = boardActionCallback
        binding.timelineEffectEditorBoardView.isVisible = true

        // update the peek height of an open captions bottom sheet when the timeline height changes
        binding.timelineEffectEditorVideoTimelineView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            val h = bottom - oldBottom

            // Only when the timeline's bottom edge moved; the sheet is looked up in the activity's
            // fragment manager because showCaptionsPreviewBottomSheet shows it there, not in the
            // child manager.
            if (h != 0) {
                (requireActivity().supportFragmentManager.findFragmentByTag("CaptionsBottomSheet") as? CaptionsBottomSheet)
                    ?.updatePeekHeight(calculatePeekHeightOfCaptionBottomSheet())
            }
        }
    }

    /**
     * True only when editing text and the view model supports captions, in which case the editor
     * does not open the text editor automatically.
     */
    private fun isTextEffectAndCaptionsFeatureSupported(): Boolean = effectType.kotlin == ObjectEffect.TextEffect::class && viewModel.supportsCaptionsProcessing

    /**
     * Each observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed and
     * start again with a new view.
     */
    private fun observeData() {
        viewModel.playState.nonNull().observe(viewLifecycleOwner) {
            binding.playbackView.play(it)
        }

        viewModel.playerPositionMsData.nonNull().observe(viewLifecycleOwner) { position ->
            binding.timelineEffectEditorVideoTimelineView.setPlayerPosition(position.toLong())
            // Board and timeline follow the same player position, so effects appear and hide in
            // step with the playhead.
            binding.timelineEffectEditorBoardView.setPosition(position.toLong())
        }

        viewModel.thumbsMetaData.nonNull().observe(viewLifecycleOwner) { videoThumbsMetaData ->
            videoThumbsMetaData?.also(binding.timelineEffectEditorVideoTimelineView::setThumbsMeta)
        }
        // Collection is suspended while the fragment view is below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Each emission replaces the timeline's thumbnail set as a whole.
            viewModel.indexedThumbBitmapFlow.collect { thumbnails ->
                binding.timelineEffectEditorVideoTimelineView.setThumbs(thumbnails)
            }
        }

        // The per-type list feeds the timeline and shows the edit buttons only when at least one
        // effect of this type exists.
        viewModel.getEffectListDataForType(effectType).nonNull().observe(viewLifecycleOwner) {
            binding.timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.timelineCount)
            binding.timelineEffectEditorVideoTimelineView.submitEffectList(it)
            actionButtonsAdapter.switchEditButtonsVisible(it.isNotEmpty())
        }

        viewModel.effectListData.nonNull().observe(viewLifecycleOwner) {
            // The board gets the full effect list, made into a Set, which drops duplicates.
            binding.timelineEffectEditorBoardView.setEffects(it.toSet())
        }

        // Not filtered by nonNull, so a cleared selection reaches the timeline and yields an empty
        // action list, disabling every edit button.
        viewModel.selectedEffect.observe(viewLifecycleOwner) {
            binding.timelineEffectEditorVideoTimelineView.setSelectedEffect(it)
            actionButtonsAdapter.setEnabledEditButtons(getAvailableActionsForEffect(it))
        }

        viewModel.addEffectActionAvailable.nonNull().observe(viewLifecycleOwner) {
            actionButtonsAdapter.switchSourceButtonsEnabled(it)
        }

        // Only a non-null contentIfNotHandled value produces a snackbar.
        viewModel.effectError.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.also(::showEffectError)
        }

        viewModel.getScreenViewportData().observe(viewLifecycleOwner) {
            binding.timelineEffectEditorBoardView.screenViewport = it
        }

        // Runs the initial step once the view model emits it: captions mode starts transcription
        // and shows the preview sheet; otherwise the editor for effectType opens, except for text
        // with captions support (TextEffect and supportsCaptionsProcessing true), where the user
        // chooses from the buttons instead.
        viewModel.initialObjectEditorFlowAction.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                if (isCaptions) {
                    viewModel.transcribeCaptions()
                    showCaptionsPreviewBottomSheet()
                } else if (!isTextEffectAndCaptionsFeatureSupported()) {
                    (requireActivity() as? OnObjectEffectEditorActionHandler)
                        ?.handleAddObjectEffect(effectType.kotlin, null)
                }
            }
        }
    }

    /**
     * Blocks selection changes while the text style sheet, found by its tag in the child fragment
     * manager, is showing.
     */
    private fun checkThatSelectionAvailable(callback: () -> Unit) {
        val isTextStyleBottomSheetDisplayed = childFragmentManager.findFragmentByTag("TextStyleBottomSheet") != null
        if (!isTextStyleBottomSheetDisplayed) {
            callback()
        }
    }

    /**
     * Example: a non-caption text effect with supportsTextStyles yields Edit, Delete, Style; a
     * caption yields Edit, Delete; a sticker yields Delete; null yields an empty list.
     */
    private fun getAvailableActionsForEffect(effect: ObjectEffect?): List<ObjectEffectTimelineEditorAction> {
        return when (effect) {
            is ObjectEffect.TextEffect -> {
                val list = mutableListOf<ObjectEffectTimelineEditorAction>(
                    ObjectEffectTimelineEditorAction.Edit(),
                    ObjectEffectTimelineEditorAction.Delete()
                )
                if (!effect.isCaptionEffect() && viewModel.editorConfig.supportsTextStyles) {
                    list.add(ObjectEffectTimelineEditorAction.Style())
                }
                list
            }

            is ObjectEffect.StickerEffect -> listOf(
                ObjectEffectTimelineEditorAction.Delete()
            )

            else -> listOf()
        }
    }


    private fun showEffectError(error: EffectError) {
        // The minimum duration is shown in seconds, e.g. 1500 ms becomes 1.5; any other error type
        // gives an empty message.
        val message = when (error) {
            is EffectError.InvalidDurationError -> getString(
                R.string.error_invalid_duration_object_effect,
                viewModel.objectEditorConfig.objectEffectMinDurationMs / 1000.0f
            )

            is EffectError.NoSpaceError -> getString(R.string.error_no_space)

            else -> ""
        }
        binding.effectEditorParentView.showSnackbar(message)
    }

    private fun showExitConfirmationDialog() {
        viewModel.confirmationDialogProvider.show(WeakReference(requireContext()), childFragmentManager, EditorAlertType.RESET_EFFECTS, doOnPositive = {
            viewModel.discardChanges {
                closeObjectEditor()
            }
        })
    }

    private fun showBoard(isVisible: Boolean) {
        // isInvisible keeps the board's layout space, so its measured size stays the same while
        // hidden.
        binding.timelineEffectEditorBoardView.isInvisible = !isVisible
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val holder = binding.timelineEffectEditorSurfaceView.holder
        // Playback must be prepared on the surface holder before the views and observers that
        // depend on it are set up.
        viewModel.prepare(holder, videoRanges.data.toList())

        initView()
        observeData()

        // the BoardView width / height are known only after the view has been laid out
        if (view.isLaidOut && !view.isLayoutRequested) {
            // Already laid out, so the board's width and height can be read right away.
            viewModel.objectEffectAreaSize = Size(binding.timelineEffectEditorBoardView.width, binding.timelineEffectEditorBoardView.height)
        } else {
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
                    oldBottom: Int,
                ) {
                    // Removed before reading so the size is taken from the first layout only and
                    // later layout passes do not overwrite it.
                    view.removeOnLayoutChangeListener(this)
                    viewModel.objectEffectAreaSize = (
                        Size(
                            binding.timelineEffectEditorBoardView.width,
                            binding.timelineEffectEditorBoardView.height
                        )
                    )
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The surface holder is detached before the view model releases its resources.
        viewModel.clearPlayerSurfaceHolder(binding.timelineEffectEditorSurfaceView.holder)
        viewModel.release()
    }

    override fun onStart() {
        super.onStart()
        // Called each time the fragment becomes visible, including on return from the captions
        // flow.
        viewModel.handleCanceledCaptionsState()
    }

    override fun onStop() {
        super.onStop()
        // Runs whenever the fragment stops, e.g. when the app goes to the background.
        viewModel.stop()
    }

    private fun closeObjectEditor() {
        // Returns to whatever entry lies under this editor in the parent fragment manager.
        parentFragmentManager.popBackStack()
    }

    override fun resetState() {
        // Shows the board again after a text editor or dialog has closed.
        showBoard(true)
    }

    override fun deleteAllCaptions() {
        viewModel.deleteAllCaptions()
    }

    override fun deleteSelectedCaption() {
        viewModel.deleteSelectedCaption()
    }

    private fun showCaptionsPreviewBottomSheet() {
        // Shown in the activity's fragment manager under the tag that the layout listener in
        // initView looks up.
        CaptionsBottomSheet.newInstance(
            calculatePeekHeightOfCaptionBottomSheet(),
            calculateMaxHeightOfCaptionBottomSheet(),
        ).show(
            requireActivity().supportFragmentManager,
            "CaptionsBottomSheet"
        )
    }

    private fun calculateMaxHeightOfCaptionBottomSheet(): Int {
        val xy = IntArray(2)
        // The timeline parent's window y is read into xy first; the later call reuses xy for the
        // surface view's y.
        binding.timelineEffectEditorVideoTimelineParentView.getLocationInWindow(xy)
        // Kotlin evaluates the left side first, so the parent's y is read before xy is
        // overwritten; e.g. parent top 1200 plus height 600, minus surface top 200, gives 1600.
        return xy[1] + binding.timelineEffectEditorVideoTimelineParentView.height - binding.timelineEffectEditorSurfaceView.getLocationInWindow(xy).let { xy[1] }
    }

    private fun calculatePeekHeightOfCaptionBottomSheet(): Int =
        IntArray(2).let {
            // distance between a top view's position and the top of the window
            binding.playbackView.getLocationInWindow(it)
            // Uses the full display height from system resources; e.g. a 2400 px display with the
            // playback bar at y 1500 and 100 px tall gives 1000.
            Resources.getSystem().displayMetrics.heightPixels - it[1] + binding.playbackView.height
        }

    /**
     * Window insets apply only to the timeline's parent view.
     */
    override fun getViewsToApplyInsets(): Sequence<View> = sequenceOf(binding.timelineEffectEditorParentView)


    // text editor callbacks
    override fun onTextEditorEffectAdded(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, defaultScale: Float) {
        // The rendered text bitmap, its appearance and default scale go to the view model, which
        // creates the effect.
        viewModel.putTextEffect(bitmap, appearanceParams, defaultScale)
    }

    override fun onTextEditorDone() {
        // Finishing the text editor restores the board that AddText and Edit hid.
        resetState()
    }

    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) {
        viewModel.updateTextEffect(effect)
    }

    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) {
        viewModel.deleteEffect(effect)
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        viewModel.putStickerEffect(params)
    }

    /**
     * Runs before the view exists, so the view model already has its initial effect data and
     * captions flag when onViewCreated calls prepare.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel.initEffectData = (
            ObjectEffectEditorViewModel.ObjectEffectData(
                requireArguments().getParcelable(EXTRA_EFFECT_UUID),
                effectType
            )
        )
        viewModel.isCaptions = isCaptions
        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    /**
     * Argument keys shared by newInstance and the lazy argument readers above.
     */
    companion object {
        const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
        const val EXTRA_EFFECT_TYPE = "EXTRA_EFFECT_TYPE"
        const val EXTRA_IS_CAPTIONS = "EXTRA_IS_CAPTIONS"
        const val TAG = "ObjEffEditorFragment"

        /**
         * The effect is passed only by uuid, null when none is given, and the type is stored as a
         * Java Class so it fits the bundle as a Serializable.
         */
        @JvmStatic
        fun newInstance(
            videoRanges: VideoRangeList,
            effect: ObjectEffect?,
            effectType: KClass<out ObjectEffect>,
            isCaptions: Boolean,
        ) = ObjectEffectEditorFragment().apply {
            arguments = bundleOf(
                EXTRA_VIDEO_RANGES to videoRanges,
                EXTRA_EFFECT_UUID to effect?.uuid,
                EXTRA_EFFECT_TYPE to effectType.java,
                EXTRA_IS_CAPTIONS to isCaptions,
            )
        }
    }
}
