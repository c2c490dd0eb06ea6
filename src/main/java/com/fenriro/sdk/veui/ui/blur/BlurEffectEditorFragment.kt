/*
 * Hosts the blur-effect editor. It ties a timeline, a board that draws effects over the video,
 * playback controls and action buttons to a view model shared at activity scope. The arguments
 * carry the video ranges and an optional preselected effect UUID, which onViewCreated hands to the
 * view model before it prepares the player on the surface holder. initView then installs the
 * callbacks and observeData subscribes to the view model. User input from the timeline, board and
 * buttons goes to the view model, whose LiveData and flow push positions, effects and selection
 * back to both views. Cancel and system back both end in backPressedData, which decides between a
 * confirmation dialog and popping the screen.
 */
package com.fenriro.sdk.veui.ui.blur

import android.content.Context
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.blur.BlurEffectTimelineEditorAction
import com.fenriro.sdk.veui.databinding.FragmentTimelineEditorBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.ActionButtonsAdapter
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

/**
 * Screen where user can edit blur effects: add new effect, delete or change it on the timeline.
 */
class BlurEffectEditorFragment : SdkBaseFragment(R.layout.fragment_timeline_editor) {

    /**
     * Argument keys written by newInstance and read back by the lazy properties below; the two
     * sides must use the same keys.
     */
    companion object {
        const val TAG = "BlurEditorFragment"
        const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        const val EXTRA_SELECTED_EFFECT_UUID = "EXTRA_SELECTED_EFFECT_UUID"

        /**
         * @param videoRanges video, which we should add into timeline
         */
        @JvmStatic
        fun newInstance(videoRanges: VideoRangeList, selectedEffectUuid: ParcelUuid?) =
            BlurEffectEditorFragment().apply {
                // The UUID entry may be null, which means no effect is preselected.
                arguments = bundleOf(
                    EXTRA_VIDEO_RANGES to videoRanges,
                    EXTRA_SELECTED_EFFECT_UUID to selectedEffectUuid
                )
            }
    }

    /**
     * The binding is valid only while the fragment's view exists, so every use below sits between
     * onViewCreated and onDestroyView.
     */
    private val binding by viewBinding(FragmentTimelineEditorBinding::bind)

    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so editor state outlives
     * this fragment's view and is shared with other fragments of that activity.
     */
    private val viewModel: BlurEffectEditorViewModel by sharedViewModel()

    /**
     * Read lazily from the arguments and without synchronization, so it is meant for main-thread
     * use. It throws IllegalArgumentException when the fragment was built without ranges.
     */
    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    /**
     * Null when no effect should start selected; it is passed to the view model unchanged.
     */
    private val selectedEffectUuid by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<ParcelUuid>(EXTRA_SELECTED_EFFECT_UUID)
    }

    private val playbackControllerCallback = object : PlaybackControllerView.Callback {
        // Cancel takes the same route as system back, so the unsaved-changes check lives only in
        // the backPressedData observer.
        override fun cancel() {
            viewModel.handleOnBackPressed()
        }

        // Saves and then pops at once, without the containsChanges check that cancel goes through.
        override fun done() {
            viewModel.saveEffects()
            closeBlurEffectEditor()
        }

        override fun switchPlayback() {
            viewModel.changePlayState()
        }
    }

    /**
     * Always enabled; registered in onAttach with this fragment as lifecycle owner, so the
     * dispatcher only routes back presses here while the fragment is started.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.handleOnBackPressed()
        }
    }

    /**
     * Built on first access in initView. The two add actions are ignored when availableToAddEffect
     * is false, while Delete is forwarded unconditionally and the view model decides what to
     * delete.
     */
    private val actionButtonsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonsAdapter(viewModel.availableActions) { action ->
            when (action) {
                is BlurEffectTimelineEditorAction.AddCircle -> {
                    if (viewModel.availableToAddEffect()) {
                        viewModel.addBlurEffect(ObjectEffect.BlurEffect.ShapeType.Circle)
                    }
                }

                is BlurEffectTimelineEditorAction.AddSquare -> {
                    if (viewModel.availableToAddEffect()) {
                        viewModel.addBlurEffect(ObjectEffect.BlurEffect.ShapeType.Square)
                    }
                }

                is BlurEffectTimelineEditorAction.Delete -> viewModel.deleteSelectedEffect()
            }
        }
    }

    /**
     * Receives every user edit made on the timeline and forwards each one to the view model.
     */
    private val timelineCallback = object : TimelineContainerView.ActionCallback {
        override fun getSupportsTimePointers() = true
        override fun getSupportsScale() = true

        override fun getSupportsTimelineCountIncrement() = true

        override fun incrementTimelineCount(topIncrement: Boolean) {
            viewModel.incrementTimelineCount(topIncrement)
        }

        override fun recalculateEffect(effect: TimedEffect): TimedEffect? {
            return null
        }

        override fun onEffectChanged(effect: TimedEffect) {
            // Hard cast: the timeline must only hold ObjectEffect instances here, or this throws
            // ClassCastException.
            viewModel.updateEffect(effect as ObjectEffect)
        }

        override fun onActionStarted(action: TimelineAction) {
            viewModel.onTimelineActionStarted()
        }

        override fun onPositionChanged(positionMs: Long, pauseVideo: Boolean, fromUser: Boolean) {
            // The view model takes positions as Int milliseconds, so the Long from the timeline is
            // narrowed.
            viewModel.setVideoPosition(positionMs.toInt(), pauseVideo, fromUser)
        }

        override fun changeEffectSelection(effect: TimedEffect?) {
            // Safe cast: a null effect, or one that is not an ObjectEffect, clears the selection
            // instead of throwing.
            viewModel.changeEffectSelection(effect as? ObjectEffect)
        }

        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect) = false

        override fun getMinEffectDurationMs(): Long = viewModel.minEffectDurationMs

        override fun getAspectRatio(): Float = viewModel.provideThumbAspect()

        override fun getFormattedDuration(timeMs: Long): String =
            viewModel.timelineDurationFormatter.format(timeMs)

        override fun onLoadThumbs(thumbParams: ThumbParams) {
            // Thumbnails are requested for every range of the source video, not just the visible
            // one.
            viewModel.requestThumbs(thumbParams, videoRanges.data)
        }
    }

    /**
     * Handles touches on the board drawn over the video.
     */
    private val boardActionCallback = object : BoardView.OnActionCallback {
        override fun onStartAction(effect: ObjectEffect) {
            viewModel.selectEffect(effect)
        }

        override fun onMove(effect: ObjectEffect, coordinates: ObjectEffectCoordinatesParams) {
            // Called repeatedly while dragging, with the intermediate coordinates of the effect.
            viewModel.updateEffectCoordinates(effect, coordinates)
        }

        override fun onEndAction(effect: ObjectEffect, coordinates: ObjectEffectCoordinatesParams) {
            // Receives the final coordinates once the gesture ends and passes them to
            // updateCaptionsCoordinates.
            viewModel.updateCaptionsCoordinates(effect, coordinates)
        }

        override fun onClick(effect: ObjectEffect?) {
            // A tap on empty board space arrives as null and clears the selection.
            when {
                effect != null -> viewModel.selectEffect(effect)
                else -> viewModel.removeEffectSelection()
            }
        }

        // Read from the view model on every access rather than cached.
        override val videoSize: Size get() {
            return viewModel.preferredVideoSize
        }

        override fun onDelete(effect: ObjectEffect) = Unit
    }

    override fun getViewsToApplyInsets(): Sequence<View> =
        sequenceOf(binding.timelineEffectEditorParentView)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering in onAttach puts the callback in place before the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the player from this view's surface before the player is released; the two
        // calls run in this order.
        viewModel.clearPlayerSurfaceHolder(binding.timelineEffectEditorSurfaceView.holder)
        viewModel.release()
    }

    override fun onStop() {
        super.onStop()
        // Stops the player whenever the screen leaves the started state.
        viewModel.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assigned before prepare and before any observer is attached.
        viewModel.initialSelectedEffect = selectedEffectUuid
        // The player renders into the surface view's holder and receives the video ranges as a
        // list.
        viewModel.prepare(binding.timelineEffectEditorSurfaceView.holder, videoRanges.data.toList())
        initView()
        observeData()

        // Board size is known only after the view has been laid out
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            // Records the board's pixel size.
            viewModel.objectEffectAreaSize = (
                Size(
                    binding.timelineEffectEditorBoardView.width,
                    binding.timelineEffectEditorBoardView.height
                )
            )
        } else {
            // Fires on the first layout and then removes itself, so the size is captured once and
            // later size changes are not forwarded.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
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

    private fun closeBlurEffectEditor() {
        // Pops the newest entry of the parent's back stack, which closes this screen only when it
        // was added as that entry.
        parentFragmentManager.popBackStack()
    }

    private fun initView() = with(binding) {
        // configure timeline view
        timelineEffectEditorVideoTimelineView.actionCallback = timelineCallback
        timelineEffectEditorVideoTimelineView.setVideoRanges(videoRanges.data)
        // The total duration covers every range together.
        timelineEffectEditorVideoTimelineView.updateTotalDuration(videoRanges.data.calculateDuration())
        // A lazy Koin delegate: the named provider is resolved on its first use on the next line.
        val timelineViewProvider: TimelineViewProvider by inject(named("objectEffectTimelineViewProvider"))
        timelineEffectEditorVideoTimelineView.setTimelineViewProvider(timelineViewProvider)
        timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.timelineCount)
        timelineEffectEditorVideoTimelineView.setMaxVisibleTimelineCount(viewModel.maxVisibleTimelineCount)
        // The timeline hides its volume control in this editor.
        timelineEffectEditorVideoTimelineView.showVideoVolume(false)

        // setup playback controller of the player
        playbackView.callback = playbackControllerCallback

        // setup action buttons
        timelineEffectEditorActionButtonsRecyclerView.adapter = actionButtonsAdapter

        // The loader is built with this fragment's context as its Koin parameter.
        val imageLoader: ImageLoader by inject { parametersOf(requireContext()) }
        timelineEffectEditorBoardView.setImageLoader(imageLoader)

        // add callback on board
        timelineEffectEditorBoardView.onActionCallback = boardActionCallback
        // show board with effects
        timelineEffectEditorBoardView.visibility = View.VISIBLE
    }

    private fun observeData() = with(binding) {
        viewModel.playState.nonNull().observe(viewLifecycleOwner) { playState ->
            playbackView.play(playState)
        }

        viewModel.playerPositionMsData.nonNull().observe(viewLifecycleOwner) { positionMs ->
            timelineEffectEditorVideoTimelineView.setPlayerPosition(positionMs.toLong())
            timelineEffectEditorBoardView.setPosition(positionMs.toLong())
        }
        viewModel.thumbsMetaData.nonNull().observe(viewLifecycleOwner) { meta ->
            if (meta != null) {
                timelineEffectEditorVideoTimelineView.setThumbsMeta(meta)
            }
        }
        // Collection is suspended while the fragment's view is below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.indexedThumbBitmapFlow.collect {
                // Each emission hands the newest indexed thumbnails to the timeline.
                timelineEffectEditorVideoTimelineView.setThumbs(it)
            }
        }
        viewModel.effectListData.nonNull().observe(viewLifecycleOwner) { effectList ->
            val blurEffects = effectList.filterIsInstance<ObjectEffect.BlurEffect>()
            // The timeline count is set again before submitting effects, because adding effects
            // can raise it.
            timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.timelineCount)
            timelineEffectEditorVideoTimelineView.submitEffectList(blurEffects)
            timelineEffectEditorBoardView.setEffects(effectList.toSet())
            // switch availability of action buttons
            actionButtonsAdapter.switchEditButtonsVisible(blurEffects.isNotEmpty())
        }

        viewModel.selectedEffect.observe(viewLifecycleOwner) { selectedEffect ->
            timelineEffectEditorVideoTimelineView.setSelectedEffect(selectedEffect)
            // switch availability of action buttons
            actionButtonsAdapter.switchEditButtonsEnabled(selectedEffect != null)
        }

        viewModel.addEffectActionAvailable.nonNull().observe(viewLifecycleOwner) { isEnabled ->
            // switch availability of action buttons
            actionButtonsAdapter.switchSourceButtonsEnabled(isEnabled)
        }

        viewModel.effectError.observe(viewLifecycleOwner) { effectError ->
            effectError?.getContentIfNotHandled()?.also {
                showEffectError(it)
            }
        }
        viewModel.getScreenViewportData().observe(viewLifecycleOwner) {
            // Keeps the board's viewport in step with the view model's data.
            binding.timelineEffectEditorBoardView.screenViewport = it
        }

        viewModel.backPressedData.observe(viewLifecycleOwner) { backPressed ->
            backPressed?.getContentIfNotHandled() ?: return@observe

            // With unsaved changes the user must confirm before anything is discarded; otherwise
            // the screen closes straight away.
            if (viewModel.containsChanges()) {
                showExitConfirmationDialog()
            } else {
                closeBlurEffectEditor()
            }
        }
    }

    private fun showEffectError(error: EffectError) {
        val text = when (error) {
            // The minimum duration is held in milliseconds and shown in seconds, for example 1500
            // becomes 1.5.
            EffectError.InvalidDurationError -> {
                getString(
                    R.string.error_invalid_duration_object_effect,
                    viewModel.objectEditorConfig.objectEffectMinDurationMs / 1_000f
                )
            }

            // Any other error falls through to an empty snackbar text.
            EffectError.NoSpaceError -> getString(R.string.error_no_space)
            else -> ""
        }
        binding.effectEditorParentView.showSnackbar(text)
    }

    private fun showExitConfirmationDialog() {
        // Only a positive handler is passed, and it discards the changes and then closes. The
        // context is wrapped in a WeakReference, and the dialog uses the child fragment manager.
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = EditorAlertType.RESET_EFFECTS,
            doOnPositive = {
                viewModel.discardChanges()
                closeBlurEffectEditor()
            })
    }

}
