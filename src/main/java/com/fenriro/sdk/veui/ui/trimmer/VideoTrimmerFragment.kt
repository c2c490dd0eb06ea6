/*
 * Hosts a video trimming screen that reads its clip list, track data, aspect settings and flags
 * from arguments and hands them to VideoTrimmerViewModel. The view model is set up, the views are
 * wired and the surface is prepared in onViewCreated, and only then are its LiveData and flows
 * observed. User input from the timeline, the single-range trimmer, the action buttons and the
 * adapters goes to the view model, and each State it emits decides which panel handleState shows.
 * Back presses pass through backPressedCallback into handleBackPressed, which may open a reset
 * dialog. While that dialog is open, the trim result observer is removed, and the dialog's
 * negative and back handlers add it again.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.os.Bundle
import android.util.Range
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.marginBottom
import androidx.core.view.marginStart
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.GalleryPermissionRequestHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.setVisibleOrInvisibleWithAlpha
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.TimelineMode
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.databinding.FragmentVideoTrimmerBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.ext.getBooleanFromAttr
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

/**
 *  Video Editor UI. Video Trimmer layer
 */
internal class VideoTrimmerFragment :
    SdkBaseFragment(R.layout.fragment_video_trimmer),
    GalleryPermissionRequestConsumer,
    AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback {

    // A callback to inform the presenter about required actions
    var actionCallback: ActionCallback? = null

    /**
     * Host receiver for gallery picks, resolved in onAttach from the parent fragment or the
     * context and cleared in onDetach. openGallery sends results here with
     * OpenGalleryMode.ADD_TO_TRIMMER, and they are dropped while this is null.
     */
    private var galleryResultHandler: OnGalleryResultHandler? = null

    /**
     * Set from a theme attribute in initViews. Only setPlayButtonVisibility consults it;
     * handleState changes the play button's visibility directly.
     */
    private var supportsPlayButton: Boolean = false

    /**
     * Internal so that the collector and handler classes at the end of the file can reach the
     * views.
     */
    internal val binding by viewBinding(FragmentVideoTrimmerBinding::bind)

    /**
     * Koin-provided view model that receives every user action here; the helper classes below also
     * call it through the fragment.
     */
    internal val trimmerViewModel: VideoTrimmerViewModel by viewModel()

    /**
     * Lazy with no synchronization, so it is meant to be read on one thread. It may be null, and
     * the same value is passed to prepare in onViewCreated and in resetState.
     */
    private val trackData: TrackData? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable(EXTRA_TRACK_DATA)
    }

    /**
     * Defaults to true when the key is absent. The key is a literal that must match the one
     * written in newInstance. It is ANDed with supportsGalleryOnTrimmer to decide whether the
     * timeline offers the gallery.
     */
    private val enableRecordingWithoutMask: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean(
            "ENABLE_RECORDING_WITHOUT_MASK",
            true
        )
    }

    /**
     * Null when newInstance was called without aspect settings; it is passed to setup as is.
     */
    private val aspectRatio: AspectSettings? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable(EXTRA_ASPECT_SETTINGS)
    }

    /**
     * Playback is paused before the new aspect settings are applied.
     */
    private val aspectsAdapter = AspectSettingsAdapter { aspectSettings ->
        trimmerViewModel.pauseVideo()
        trimmerViewModel.selectAspectSettings(aspectSettings)
    }

    /**
     * The list this adapter shows comes from the checkableTransitions observer.
     */
    private val transitionsAdapter = TransitionsAdapter { data ->
        trimmerViewModel.selectTransition(data)
    }

    /**
     * ADJUST_VOLUME is handled here by opening the volume bottom sheet with the current PiP volume
     * params; any other action goes to onActionSelected.
     */
    private val timelineActionsAdapter = TrimmerActionButtonsAdapter { action ->
        if (action == TrimmerAction.ADJUST_VOLUME) {
            showVolumeDialog(trimmerViewModel.getPipVolumeParams())
        } else {
            trimmerViewModel.onActionSelected(action)
        }
    }

    /**
     * A callback should handle system back press action on view model state or history back stack
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        // When handleBackPressed returns false, the callback disables itself before it calls
        // activity?.onBackPressed. If it stayed enabled, that re-dispatch would reach this same
        // callback again.
        override fun handleOnBackPressed() {
            if (!handleBackPressed()) {
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Receives thumbnail requests and handle drags from singleTrimmerView.
     */
    private val singleTrimmerActionCallback =
        object : TrimmerView.ActionCallback {

            override fun onLoadThumbs(thumbParams: TrimmerView.ThumbParams) {
                trimmerViewModel.setTrimmerThumbParams(thumbParams)
            }

            override fun onRangeChanged(
                range: Range<Long>,
                pos: Long,
                isChangingInProgress: Boolean
            ) {
                // The time label is moved first, using the new range, and then the view model gets
                // the update.
                changeTrimmerPositionTextCoordinates(range)

                // stopPlayback is true, so dragging a handle halts playback; whether the drag is
                // still in progress is passed through unchanged.
                trimmerViewModel.updateTrimVideoRange(range, pos, stopPlayback = true, isChangingInProgress = isChangingInProgress)
            }
        }

    /**
     * Adapter between the multi-clip timeline view and the view model; nearly every method
     * delegates directly.
     */
    private val timelineCallback = object : TimelineContainerView.ActionCallback {
        override fun getSupportsScale(): Boolean = true

        // Adding is gated by availableToAddNewSourcesData, and a null or false value counts as
        // unavailable. When adding is allowed, playback pauses and the gallery opens at once if
        // all media permissions are granted. Otherwise the host is asked for permissions, and
        // onGalleryPermissionsGranted continues the flow.
        override fun onAddVideoClicked() {
            if (trimmerViewModel.availableToAddNewSourcesData.value == true) {
                trimmerViewModel.pauseVideo()
                if (requireActivity().permissionsGranted(permissionsAllMediaStorage)) {
                    openGallery()
                } else {
                    actionCallback?.onGalleryPermissionsRequest()
                }
            } else {
                // The snackbar reports the limit editorConfig.maxMediaSources. If the context is
                // gone, the message falls back to an empty string.
                binding.trimmerParentView.showSnackbar(
                    context?.getString(
                        R.string.err_trimmer_max_videos,
                        trimmerViewModel.editorConfig.maxMediaSources
                    ) ?: ""
                )
            }
        }

        override fun onLoadThumbs(thumbParams: ThumbParams) {
            trimmerViewModel.setTimelineThumbParams(thumbParams)
        }

        override fun getAspectRatio(): Float {
            return trimmerViewModel.provideThumbAspect()
        }

        override fun onPositionChanged(
            posMs: Long,
            pauseVideo: Boolean,
            isFromUser: Boolean
        ) {
            // Timeline scrubbing only moves the player while the preview is open; in any other
            // state the position is ignored.
            if (trimmerViewModel.isPreviewOpen()) {
                trimmerViewModel.setTimelinePosition(posMs, pauseVideo)
            }
        }

        override fun onTimelineDurationChanged(durationMs: Long) {
            trimmerViewModel.setTimelineDuration(durationMs)
        }

        override fun onVideoRangeLongClicked(selectedRange: VideoRecordRange) {
            trimmerViewModel.showThumbs(selectedRange)
        }

        override fun onTransitionClicked(data: TransitionData) {
            // Unavailable transitions are not opened; the snackbar formats 500 ms converted to
            // seconds into its message.
            if (data.isAvailable) {
                trimmerViewModel.showTransitions(data)
            } else {
                binding.trimmerParentView.showSnackbar(
                    getString(
                        R.string.err_transition_disabled,
                        CoreTimeUtils.milli2sec(500L)
                    )
                )
            }
        }

        override fun getFormattedDuration(durationMs: Long): String {
            return trimmerViewModel.timelineDurationFormatter.format(durationMs)
        }

        // The timeline uses the editor config's trimmerMinSourceVideoDurationMs as the shortest
        // range it allows.
        override fun getMinRangeDurationMs(): Long {
            return trimmerViewModel.editorConfig.trimmerMinSourceVideoDurationMs
        }

        override fun onActionStarted(action: TimelineAction) {
            trimmerViewModel.onTimelineActionStarted()
        }

        override fun onVideoRangeChanged(range: VideoRecordRange) {
            trimmerViewModel.updateRange(range)
        }

        override fun onVideoRangeClicked(selectedRange: VideoRecordRange?) {
            trimmerViewModel.onVideoRangeClicked(selectedRange)
        }
    }

    /**
     * Lazy because it needs requireContext() and the view model's trimRule, so it is built on the
     * first observeTrimResult call. The min and max durations are fixed at that moment. The same
     * instance is used for both observe and removeObserver, so removal matches the registration.
     */
    private val trimmerResultObserver: FragmentTrimmerResultObserver by lazy(LazyThreadSafetyMode.NONE) {
        FragmentTrimmerResultObserver(
            this,
            requireContext(),
            trimmerViewModel.trimRule.minVideoDurationMs,
            trimmerViewModel.trimRule.maxVideoDurationMs
        )
    }

    /**
     * Koin-injected loader created with this fragment as its parameter.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    /**
     * Lazy because it depends on imageLoader and the view model's formatter. Its
     * ThumbSelectHandler keeps a reference to this fragment.
     */
    private val videoThumbAdapter: ThumbsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ThumbsAdapter(imageLoader, trimmerViewModel.timelineDurationFormatter, ThumbSelectHandler(this))
    }

    private val videoThumbTouchCallback: DraggableVideoThumbCallback.ActionCallback =
        object : DraggableVideoThumbCallback.ActionCallback {
            // Reordering by drag is allowed only when the adapter holds two or more thumbs.
            override fun isDraggingAllowed(): Boolean {
                return videoThumbAdapter.currentList.size > 1
            }

            // The selected flag is ignored; each call selects the video at index through
            // thumbSelectVideo.
            override fun changeSelection(index: Int, selected: Boolean) {
                trimmerViewModel.thumbSelectVideo(index)
            }

            // Only the view model's order changes here; the adapter shows the new order when
            // checkableVideoThumbs emits a list.
            override fun onItemMoved(fromIndex: Int, toIndex: Int) {
                trimmerViewModel.swapVideo(fromIndex, toIndex)
            }
        }

    private fun changeTrimmerPositionTextCoordinates(contentRange: Range<Long>) {
        // MODE_LEFT takes the label time from the range's lower bound and MODE_RIGHT from the
        // upper bound.
        val handleTimeMs = when (binding.singleTrimmerView.mode) {
            TrimmerView.MODE_LEFT -> contentRange.lower
            TrimmerView.MODE_RIGHT -> contentRange.upper
            else -> null
        }
        if (handleTimeMs != null) {
            // Maps the handle time onto the thumbnail strip: handleTimeMs / durationMs *
            // imageAreaWidth + marginStart + imageAreaStart. For example, handleTimeMs=2000,
            // duration 8000, width 400, margin 16, start 20 gives 0.25*400+36 = 136px. With no
            // active range the elvis `return` leaves the whole method, so the label's visibility
            // is not updated either.
            val currentPositionPx = (handleTimeMs.toLong() / (trimmerViewModel.activeVideoRecordRange?.durationMs?.toFloat()
                ?: return)) * binding.singleTrimmerView.imageAreaWidth + binding.singleTrimmerView.marginStart + binding.singleTrimmerView.imageAreaStart
            // x centers the label over the handle by subtracting half its width. y sets the label
            // to the trimmer's y minus the label's bottom margin.
            binding.singleTrimmerCurrentTimeView.apply {
                x = currentPositionPx - width / 2
                y = binding.singleTrimmerView.y - marginBottom
                text = trimmerViewModel.timelineDurationFormatter.format(handleTimeMs.toLong())
            }
        }
        with(binding) {
            // The label shows only while mode is MODE_LEFT or MODE_RIGHT. Any other mode leaves
            // handleTimeMs null and hides it.
            singleTrimmerCurrentTimeView.isVisible = !(handleTimeMs == null)
        }
    }

    /**
     * Each State shows its own panel and hides the rest. The aspect button and the play button use
     * the gone variant, and the other views use invisible so they keep their layout space.
     * trimPlayButton is shown in Preview and hidden in Thumbs and Transitions; Trimmer and Aspects
     * leave it as it was.
     */
    private fun handleState(state: VideoTrimmerViewModel.State) {
        with(binding) {
            when (state) {
                is VideoTrimmerViewModel.State.Preview -> {
                    // In Preview, the aspect button follows state.aspectVisibility instead of a
                    // fixed value.
                    trimAspectBtn.setVisibleOrGoneWithAlpha(state.aspectVisibility)
                    trimmerTimelineActionButtonsRecyclerView.setVisibleOrInvisibleWithAlpha(true)
                    trimmerTimelineView.setVisibleOrInvisibleWithAlpha(true)
                    singleTrimmerView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerTotalTimeView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerAspectsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTransitionsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsHintText.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimPlayButton.setVisibleOrGoneWithAlpha(true)
                }

                is VideoTrimmerViewModel.State.Trimmer -> {
                    // The trimmer is put into its trimming state before it becomes visible.
                    singleTrimmerView.setTrimmerState(true)
                    singleTrimmerView.setVisibleOrInvisibleWithAlpha(true)
                    singleTrimmerTotalTimeView.setVisibleOrInvisibleWithAlpha(true)
                    trimAspectBtn.setVisibleOrGoneWithAlpha(false)
                    trimmerTimelineActionButtonsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTimelineView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerAspectsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTransitionsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsHintText.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                }

                is VideoTrimmerViewModel.State.Aspects -> {
                    trimmerAspectsRecyclerView.setVisibleOrInvisibleWithAlpha(true)
                    trimAspectBtn.setVisibleOrGoneWithAlpha(false)
                    trimmerTimelineActionButtonsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTimelineView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerTotalTimeView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsHintText.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTransitionsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                }

                is VideoTrimmerViewModel.State.Thumbs -> {
                    trimmerThumbsRecyclerView.setVisibleOrInvisibleWithAlpha(true)
                    trimmerThumbsHintText.setVisibleOrInvisibleWithAlpha(true)
                    trimAspectBtn.setVisibleOrGoneWithAlpha(false)
                    trimPlayButton.setVisibleOrGoneWithAlpha(false)
                    trimmerTimelineActionButtonsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTimelineView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerTotalTimeView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerAspectsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTransitionsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                }

                is VideoTrimmerViewModel.State.Transitions -> {
                    trimmerTransitionsRecyclerView.setVisibleOrInvisibleWithAlpha(true)
                    trimPlayButton.setVisibleOrGoneWithAlpha(false)
                    trimAspectBtn.setVisibleOrGoneWithAlpha(false)
                    trimmerTimelineActionButtonsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTimelineView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerTotalTimeView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerAspectsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsHintText.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                }
            }
        }
    }

    /**
     * Called from onViewCreated after setup and before prepare, since it reads editorConfig from
     * the view model.
     */
    private fun initViews() {
        binding.apply {

            trimmerTimelineView.actionCallback = timelineCallback
            trimmerTimelineView.mode = TimelineMode.SINGLE
            trimmerTimelineView.setShouldSetThumbsParamsDirectly(true)
            trimmerTimelineView.showVideoVolume(false)
            trimmerTimelineView.supportsTransitions(trimmerViewModel.editorConfig.supportsTransitions)
            // The gallery entry needs both the config flag and enableRecordingWithoutMask to be
            // true.
            trimmerTimelineView.setSupportsGallery(
                trimmerViewModel.editorConfig.supportsGalleryOnTrimmer && enableRecordingWithoutMask
            )

            trimPlayButton.setOneFirePerIntervalClickListener {
                trimmerViewModel.togglePlay()
            }
            singleTrimmerView.setActionCallback(singleTrimmerActionCallback)

            // Reads a boolean theme attribute that decides whether the play control may ever be
            // visible.
            setSupportsPlayButton(
                trimmerParentView.context.getBooleanFromAttr(R.attr.trimmer_play_control_visible)
            )

            trimAspectBtn.setOneFirePerIntervalClickListener {
                trimmerViewModel.showAspects()
            }

            // Cancel goes straight to the host through onTrimmerBack, without handleBackPressed,
            // so no reset dialog is shown from here.
            trimmerActionCancelButton.setOneFirePerIntervalClickListener {
                actionCallback?.onTrimmerBack()
            }
            trimmerActionDoneButton.setOneFirePerIntervalClickListener {
                trimmerViewModel.performDoneAction()
            }

            trimmerAspectsRecyclerView.adapter = aspectsAdapter
            // Item animators are removed from the aspect, transition and action lists; the thumbs
            // list keeps its animator but with a change duration of 0.
            trimmerAspectsRecyclerView.itemAnimator = null

            trimmerTransitionsRecyclerView.adapter = transitionsAdapter
            trimmerTransitionsRecyclerView.itemAnimator = null

            trimmerTimelineActionButtonsRecyclerView.adapter = timelineActionsAdapter
            trimmerTimelineActionButtonsRecyclerView.itemAnimator = null

            trimmerThumbsRecyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            trimmerThumbsRecyclerView.adapter = videoThumbAdapter
            trimmerThumbsRecyclerView.itemAnimator?.changeDuration = 0

            // Drag gestures on the thumbs list are turned into calls on videoThumbTouchCallback.
            val itemTouchCallback = DraggableVideoThumbCallback(videoThumbTouchCallback)

            val itemTouchHelper = ItemTouchHelper(itemTouchCallback)
            itemTouchHelper.attachToRecyclerView(trimmerThumbsRecyclerView)
        }
    }

    /**
     * Every LiveData observer is tied to viewLifecycleOwner, so each is removed when the view is
     * destroyed. The two thumbnail flows are collected in coroutines launched on the view
     * lifecycle scope once it is started.
     */
    private fun observeData() {
        with(trimmerViewModel) {
            trimmerActions.observe(viewLifecycleOwner) { data ->
                timelineActionsAdapter.submitList(data)
            }

            timelineVideoData.nonNull().observe(viewLifecycleOwner) { videoData ->
                binding.trimmerTimelineView.setVideoRanges(videoData.ranges, videoData.transitions)
            }

            timelineSelectedRangeData.observe(viewLifecycleOwner) {
                binding.trimmerTimelineView.setSelectedRange(it)
            }

            // Each player position goes to the single trimmer while trimming is open, and to the
            // timeline otherwise.
            playerPositionData.nonNull().observe(viewLifecycleOwner) {
                if (trimmerViewModel.isTrimOpen()) {
                    binding.singleTrimmerView.setPlayerPosition(it)
                } else {
                    binding.trimmerTimelineView.setPlayerPosition(it)
                }
            }

            availableToAddNewSourcesData.nonNull().observe(viewLifecycleOwner) { isAvailable ->
                binding.trimmerTimelineView.availableToAddNewSources(isAvailable)
            }

            // getContentIfNotHandled makes each error event show its snackbar once, even if the
            // observer is attached again.
            actionsError.nonNull().observe(viewLifecycleOwner, Observer { event ->
                event?.getContentIfNotHandled()?.let { error ->
                    val errorRes = when (error) {
                        VideoTrimmerViewModel.ActionError.SPLIT -> R.string.trimmer_error_split
                        VideoTrimmerViewModel.ActionError.DELETE -> R.string.trimmer_error_delete
                    }
                    binding.trimmerParentView.showSnackbar(errorRes)
                }
            })

            trimmerParamsData.nonNull().observe(viewLifecycleOwner, Observer { event ->
                event?.getContentIfNotHandled()?.let { params ->
                    binding.singleTrimmerView.setParams(params)
                }
            })

            // Suspends for as long as the flow collects and pushes each thumbnail emission into
            // singleTrimmerView.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                SingleTrimmerThumbsCollector(trimmerViewModel, this@VideoTrimmerFragment).collect()
            }

            // Thumbnail metadata events are delivered once each to the timeline.
            timelineThumbParams.nonNull().observe(viewLifecycleOwner, Observer { event ->
                event?.getContentIfNotHandled()?.let { meta ->
                    binding.trimmerTimelineView.setThumbsMeta(meta)
                }
            })

            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                TimelineThumbsCollector(trimmerViewModel, this@VideoTrimmerFragment).collect()
            }

            rotation.nonNull().observe(viewLifecycleOwner) {
                binding.singleTrimmerView.setThumbsRotation(it)
            }

            stateData.nonNull().observe(viewLifecycleOwner) {
                handleState(it)
            }

            // The timeline total is the sum of durationList; for example, [3000, 5000] gives 8000
            // ms. The single trimmer label shows changedVideoDurationMs instead.
            durationResultData.nonNull().observe(viewLifecycleOwner) {
                binding.trimmerTimelineView.updateTotalDuration(it.durationList.sum())
                binding.singleTrimmerTotalTimeView.text =
                    timelineCallback.getFormattedDuration(it.changedVideoDurationMs)
            }

            // The icon changes only when iconAttrResId is not null; the attribute is resolved
            // against the current theme.
            playState.nonNull().observe(viewLifecycleOwner) {
                it.iconAttrResId?.let { resId ->
                    binding.trimPlayButton.setImageResource(
                        requireContext().getResIdFromAttr(resId)
                    )
                }
            }

            // The first place the result observer is registered. showResetDialog and the
            // no-changes path of handleBackPressed remove it.
            observeTrimResult()

            aspectSettingsData.nonNull().observe(viewLifecycleOwner) { list ->
                // Scrolling happens after the diff is applied, so the checked item's position
                // is valid.
                aspectsAdapter.submitList(list, ScrollToCheckedAspect(this@VideoTrimmerFragment, list))
            }

            // Like the aspects list, the scroll to the checked transition runs once the new list
            // has been applied.
            checkableTransitions.nonNull().observe(viewLifecycleOwner) { list ->
                transitionsAdapter.submitList(list, ScrollToCheckedTransition(this@VideoTrimmerFragment, list))
            }

            checkableVideoThumbs.nonNull().observe(viewLifecycleOwner) { checkableRangeList ->
                videoThumbAdapter.submitList(checkableRangeList)
            }
        }
    }

    /**
     * Internal so the dialog handlers below can add the observer again. It is always the same
     * observer instance and the same view lifecycle owner.
     */
    internal fun observeTrimResult() {
        trimmerViewModel.resultData.observe(viewLifecycleOwner, trimmerResultObserver)
    }

    /**
     * Three outcomes are possible. RequestUi lets the view model launch the intent and return
     * URIs, with null turned into an empty list. Content is passed on at once, with null content
     * becoming empty. Any other result is only logged.
     */
    private fun openGallery() {
        val result = trimmerViewModel.requestMediaContent(requireContext())
        if (result is ContentFeatureProvider.Result.RequestUi) {
            trimmerViewModel.handleMediaData(WeakReference(this), result.intent) { uris ->
                galleryResultHandler?.handleGalleryResult(OpenGalleryMode.ADD_TO_TRIMMER, uris.orEmpty())
            }
        } else if (result is ContentFeatureProvider.Result.Content) {
            galleryResultHandler?.handleGalleryResult(OpenGalleryMode.ADD_TO_TRIMMER, result.content ?: emptyList())
        } else {
            SdkLogger.debug(TAG, "Cannot open gallery: FeatureProvider result is NULL")
        }
    }

    /**
     * The button is shown only if both the request and supportsPlayButton are true.
     */
    private fun setPlayButtonVisibility(isVisible: Boolean) {
        binding.trimPlayButton.isVisible = isVisible && supportsPlayButton
    }

    /**
     * The current visibility is applied again under the new flag: a visible button hides when
     * value is false, and a hidden button stays hidden when it is true.
     */
    private fun setSupportsPlayButton(value: Boolean) {
        supportsPlayButton = value
        setPlayButtonVisibility(isVisible = binding.trimPlayButton.isVisible)
    }

    /**
     * The result observer is removed before the dialog opens, so a result that arrives meanwhile
     * is not handled by trimmerResultObserver. The positive action consumes any pending result
     * event, stops the trimmer thread as user-initiated, clears the session, disables the back
     * callback and re-dispatches back. The negative and back handlers only add the observer again.
     */
    private fun showResetDialog(type: EditorAlertType) {
        with(trimmerViewModel) {
            resultData.removeObserver(trimmerResultObserver)
            confirmationDialogProvider.show(
                contextRef = WeakReference(requireContext()),
                fragmentManager = childFragmentManager,
                alertType = type,
                doOnPositive = {
                    resultData.value?.getContentIfNotHandled()
                    trimmerViewModel.stopTrimmerThread(byUser = true)
                    trimmerViewModel.clearCurrentSession()
                    backPressedCallback.isEnabled = false
                    activity?.onBackPressed()
                },
                doOnNegative = ObserveTrimResultOnNegative(this@VideoTrimmerFragment),
                doOnBack = ObserveTrimResultOnBack(this@VideoTrimmerFragment)
            )
        }
    }

    private fun showVolumeDialog(volumeParams: AdvancedAudioVolumeParams) {
        // The bottom sheet gets the space below the surface as its height: the parent height minus
        // the surface's bottom edge. For example, a parent of 1920, a surface y of 100 and a
        // surface height of 1200 give 1920 - 1300 = 620.
        val dialogCoordinatorY =
            binding.trimmerSurfaceParentView.height + binding.trimmerSurfaceParentView.y.toInt()
        AdvancedAudioVolumeBottomSheet
            .newInstance(binding.trimmerParentView.height - dialogCoordinatorY, volumeParams)
            .show(childFragmentManager, "AdvancedAudioVolume")
    }

    /**
     * An empty list reports ready at once; otherwise the host is told only after applyResources
     * calls its completion block.
     */
    fun addFromGallery(ranges: List<VideoRecordRange>) {
        if (ranges.isEmpty()) {
            actionCallback?.onTrimmerReady()
        } else {
            trimmerViewModel.applyResources(ranges) {
                actionCallback?.onTrimmerReady()
            }
        }
    }

    fun clearLastCreatedSlideshows() {
        trimmerViewModel.clearLastCreatedSlideshows()
    }

    /**
     * Window insets are applied only to the surface parent view.
     */
    override fun getViewsToApplyInsets(): Sequence<View> {
        return sequenceOf(binding.trimmerSurfaceParentView)
    }

    /**
     * Handles system back press action on view model state or history back stack
     */
    fun handleBackPressed(): Boolean {
        // Starts as true because every dialog path consumes the back press; only the final
        // teardown branch sets it to false.
        var backStackHandled = true
        // The view model first tries to close an inner state, such as aspects or thumbs. If it
        // does, nothing else runs and true is returned.
        if (!trimmerViewModel.performCancelAction()) {
            if (trimmerViewModel.isSingleVideoMode()) {
                // A null activity or fragment manager counts as 0 entries. Only exactly 2 entries
                // in single-video mode lead to the single-video reset dialog.
                val backStackCount = activity?.supportFragmentManager?.backStackEntryCount ?: 0
                if (backStackCount == 2) {
                    showResetDialog(EditorAlertType.RESET_SINGLE_VIDEO)
                    return backStackHandled
                }
            }
            // With unsaved changes, the full reset dialog is shown and the press is consumed.
            if (trimmerViewModel.containsChanges()) {
                showResetDialog(EditorAlertType.RESET_ALL)
            } else {
                // With no changes, the session is torn down without a dialog, and false lets
                // backPressedCallback pass the press to the activity.
                with(trimmerViewModel) {
                    resultData.removeObserver(trimmerResultObserver)
                    resultData.value?.getContentIfNotHandled()
                    trimmerViewModel.stopTrimmerThread(byUser = true)
                    trimmerViewModel.clearCurrentSession()
                }
                backStackHandled = false
            }
        }
        return backStackHandled
    }

    /**
     * Host contract, resolved in onAttach. It also extends the gallery permission request handler
     * used by onAddVideoClicked.
     */
    interface ActionCallback : GalleryPermissionRequestHandler {
        fun onTrimmerBack()
        fun onTrimmerReady()
        fun onTrimmerOpenEditor(videoRanges: List<VideoRecordRange>, trackData: TrackData?)
    }

    /**
     * The bottom sheet reports integer volumes, which asSystemAudioVolume converts before they
     * reach the view model.
     */
    override fun onAdvancedAdditionalVolumeChanged(volume: Int) {
        trimmerViewModel.setAdditionalAudioVolume(volume.asSystemAudioVolume())
    }

    override fun onAdvancedOriginalVolumeChanged(volume: Int) {
        trimmerViewModel.setOriginalAudioVolume(volume.asSystemAudioVolume())
    }

    /**
     * The volumes from before the sheet opened, either of which may be null, are passed to
     * discardVolumes.
     */
    override fun onAdvancedVolumeDiscard(previousOriginalVolume: Int?, previousAdditionalVolume: Int?) {
        trimmerViewModel.discardVolumes(previousOriginalVolume, previousAdditionalVolume)
    }

    override fun onAdvancedVolumeApply() {
        trimmerViewModel.saveVolumeChanges()
    }

    /**
     * Tells the view model whether a volume slider is still being moved.
     */
    override fun onVolumeChangeInProgress(isInProgress: Boolean) {
        trimmerViewModel.handleVolumeChanges(isInProgress)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the context. If neither implements the interface,
        // an error is logged and the field stays null, so every actionCallback?. call does
        // nothing.
        actionCallback = when {
            parentFragment is ActionCallback -> parentFragment as ActionCallback
            this.context is ActionCallback -> this.context as ActionCallback
            this.context == null -> {
                SdkLogger.error(
                    this@VideoTrimmerFragment::class.java.simpleName,
                    "Fragment not attached to host"
                )
                null
            }

            else -> {
                SdkLogger.error(
                    this@VideoTrimmerFragment::class.java.simpleName, "Can not get " +
                            ActionCallback::class.java.simpleName + " callback"
                )
                null
            }
        }

        // Resolved the same way as actionCallback, with the same fallback to null and a log entry.
        galleryResultHandler = when {
            parentFragment is OnGalleryResultHandler -> parentFragment as OnGalleryResultHandler
            this.context is OnGalleryResultHandler -> this.context as OnGalleryResultHandler
            this.context == null -> {
                SdkLogger.error(
                    this@VideoTrimmerFragment::class.java.simpleName,
                    "Fragment not attached to host"
                )
                null
            }

            else -> {
                SdkLogger.error(
                    this@VideoTrimmerFragment::class.java.simpleName, "Can not get " +
                            OnGalleryResultHandler::class.java.simpleName + " callback"
                )
                null
            }
        }

        // Registered with this fragment as the lifecycle owner, so the dispatcher adds the
        // callback when the fragment starts and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model gets only a weak reference to the fragment, before any view exists.
        trimmerViewModel.onCreate(WeakReference(this))
    }

    /**
     * The surface holder is cleared and the view model's resources are released. The adapters are
     * fields that outlive the view, so they are detached from the RecyclerViews that are being
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        SdkLogger.debug(TAG, "onDestroyView")
        trimmerViewModel.clearSurfaceHolder(binding.trimSurfaceView.holder)
        trimmerViewModel.releaseResources()
        with(binding) {
            trimmerAspectsRecyclerView.adapter = null
            trimmerTransitionsRecyclerView.adapter = null
            trimmerTimelineActionButtonsRecyclerView.adapter = null
            trimmerThumbsRecyclerView.adapter = null
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Host references are dropped so they are not kept past detachment; onAttach resolves them
        // again.
        actionCallback = null
        galleryResultHandler = null
    }

    override fun onGalleryPermissionsGranted(granted: Boolean) {
        // A denial does nothing; only a grant continues to the gallery.
        if (granted) {
            openGallery()
        }
    }

    override fun onResume() {
        super.onResume()
        SdkLogger.debug(TAG, "onResume")
    }

    override fun onStart() {
        super.onStart()
        trimmerViewModel.onStart()
    }

    /**
     * Playback is paused and the trimmer thread is stopped with byUser = false, unlike the user
     * exit paths in handleBackPressed and the reset dialog.
     */
    override fun onStop() {
        super.onStop()
        SdkLogger.debug(TAG, "onStop")
        with(trimmerViewModel) {
            pauseVideo()
            stopTrimmerThread(byUser = false)
        }
    }

    /**
     * The order is fixed. setup receives the clip list, which is required and throws
     * IllegalArgumentException if missing, along with the restored flag and aspectRatio. initViews
     * follows, then prepare with the surface holder. Observers are attached last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated")
        with(trimmerViewModel) {
            setup(
                (requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_LIST)
                    ?: throw IllegalArgumentException("'parcelable' data must be set!")).data,
                requireArguments().getBoolean(EXTRA_SESSION_WAS_RESTORED, false),
                aspectRatio
            )
            initViews()
            prepare(binding.trimSurfaceView.holder, trackData)
        }
        observeData()
    }

    /**
     * trimSurfaceView is hidden, prepare runs again with the same holder and trackData, and then
     * the surface view is shown again.
     */
    override fun resetState() {
        with(binding) {
            trimSurfaceView.isVisible = false
            trimmerViewModel.prepare(trimSurfaceView.holder, trackData)
            trimSurfaceView.isVisible = true
        }
    }

    companion object {
        const val TAG = "VideoTrimmerFragment"

        /**
         * These keys must match the ones read by requireArguments() in the lazy properties and in
         * onViewCreated.
         */
        internal const val EXTRA_VIDEO_LIST = "EXTRA_VIDEO_LIST"
        internal const val EXTRA_TRACK_DATA = "EXTRA_TRACK_DATA"
        internal const val EXTRA_SESSION_WAS_RESTORED = "EXTRA_SESSION_WAS_RESTORED"
        internal const val EXTRA_ASPECT_SETTINGS = "EXTRA_ASPECT_SETTINGS"

        /**
         * Builds the fragment with every value in its arguments. aspectSettings and data may be
         * null, and each reader above handles that.
         */
        fun newInstance(
            videos: VideoRangeList,
            data: TrackData?,
            sessionWasRestored: Boolean,
            aspectSettings: AspectSettings? = null,
            enableRecordingWithoutMask: Boolean
        ): VideoTrimmerFragment =
            VideoTrimmerFragment().apply {
                arguments = bundleOf(
                    EXTRA_VIDEO_LIST to videos,
                    EXTRA_TRACK_DATA to data,
                    EXTRA_SESSION_WAS_RESTORED to sessionWasRestored,
                    EXTRA_ASPECT_SETTINGS to aspectSettings,
                    "ENABLE_RECORDING_WITHOUT_MASK" to enableRecordingWithoutMask
                )
            }
    }
}

/**
 * Bridges singleTrimmerThumbBitmapData into singleTrimmerView. collect() suspends until the
 * coroutine that called it is cancelled.
 */
private class SingleTrimmerThumbsCollector(
    private val viewModel: VideoTrimmerViewModel,
    private val fragment: VideoTrimmerFragment
) {

    suspend fun collect() {
        viewModel.singleTrimmerThumbBitmapData.collect {
            fragment.binding.singleTrimmerView.setThumbs(it)
        }
    }

}

/**
 * Same as SingleTrimmerThumbsCollector, but feeds timelineThumbBitmapData into the timeline view.
 */
private class TimelineThumbsCollector(
    private val viewModel: VideoTrimmerViewModel,
    private val fragment: VideoTrimmerFragment
) {

    suspend fun collect() {
        viewModel.timelineThumbBitmapData.collect { data ->
            fragment.binding.trimmerTimelineView.setThumbs(data)
        }
    }

}

/**
 * Passed to submitList as its commit callback, so it runs after the list has been applied. It
 * scrolls to the index of the first checked aspect.
 */
private class ScrollToCheckedAspect(
    private val fragment: VideoTrimmerFragment,
    private val aspects: List<CheckableData<AspectSettings>>
) : () -> Unit {

    override fun invoke() {
        fragment.binding.trimmerAspectsRecyclerView.scrollToPosition(aspects
            .indexOfFirst { aspect ->
                aspect.checked
            })
    }

}

/**
 * Commit callback for the transitions list; it scrolls to the first checked transition once the
 * new list has been applied.
 */
private class ScrollToCheckedTransition(
    private val fragment: VideoTrimmerFragment,
    private val transitions: List<CheckableData<TransitionEffectProvider<EffectDrawable>>>
) : () -> Unit {

    override fun invoke() {
        fragment.binding.trimmerTransitionsRecyclerView.scrollToPosition(transitions
            .indexOfFirst { transition ->
                transition.checked
            })
    }

}

/**
 * Given to ThumbsAdapter for taps. When thumbSelectVideo returns false, the tap performs the done
 * action instead.
 */
private class ThumbSelectHandler(
    private val fragment: VideoTrimmerFragment
) : (Int) -> Unit {

    override fun invoke(thumbIndex: Int) {
        if (!fragment.trimmerViewModel.thumbSelectVideo(thumbIndex)) {
            fragment.trimmerViewModel.performDoneAction()
        }
    }

}

/**
 * Negative dialog action: the result observer removed in showResetDialog is registered again.
 */
private class ObserveTrimResultOnNegative(
    private val fragment: VideoTrimmerFragment
) : () -> Unit {

    override fun invoke() {
        fragment.observeTrimResult()
    }

}

/**
 * Dialog dismissed by back: the result observer is registered again, the same as for the negative
 * action.
 */
private class ObserveTrimResultOnBack(
    private val fragment: VideoTrimmerFragment
) : () -> Unit {

    override fun invoke() {
        fragment.observeTrimResult()
    }

}
