/*
 * Runs a timeline editor screen for laying music tracks and voice recordings over a list of video
 * ranges. Nearly every user gesture goes to a MusicEditorViewModel shared at activity scope, and
 * the views are redrawn from its LiveData and thumbnail flow. The ranges arrive in the arguments
 * bundle built by newInstance. onViewCreated hands the surface holder and ranges to the view model
 * before initView wires the callbacks and observeData subscribes. The viewState observer switches
 * between the music-editing, voice-recording and volume layouts. The volume bottom sheets report
 * back through the volume callbacks, which convert user-scale values to system scale and return
 * the state to EDIT_MUSIC.
 */
package com.fenriro.sdk.veui.ui.music

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.TimelineMode
import com.fenriro.sdk.veui.data.music.MusicEffectTimelineEditorAction
import com.fenriro.sdk.veui.databinding.FragmentTimelineEditorBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.music.MusicEffectError
import com.fenriro.sdk.veui.ui.ActionButtonsAdapter
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel.MusicEditorViewState.EDIT_MUSIC
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel.MusicEditorViewState.EDIT_VIDEO_VOLUME
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel.MusicEditorViewState.START_VOICE_RECORDING
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel.MusicEditorViewState.STOP_VOICE_RECORDING
import com.fenriro.sdk.veui.ui.trimmer.AdvancedAudioVolumeBottomSheet
import com.fenriro.sdk.veui.ui.widget.music.VoiceRecordingButton
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

class MusicEditorFragment :
    SdkBaseFragment(R.layout.fragment_timeline_editor),
    OnMusicTrackHandler,
    EditVolumeCallback,
    AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback {

    /**
     * The view-binding delegate binds to the fragment's view, so binding may only be read while
     * that view exists, between onViewCreated and onDestroyView.
     */
    private val binding by viewBinding(FragmentTimelineEditorBinding::bind)
    /**
     * sharedViewModel resolves the instance from the hosting activity's scope, so its state
     * outlives this fragment instance and is shared with anything else resolving it that way.
     */
    private val viewModel: MusicEditorViewModel by sharedViewModel()

    /**
     * Unsynchronized lazy, read only from main-thread callbacks; it throws
     * IllegalArgumentException when the fragment was built without the EXTRA_VIDEO_RANGES argument
     * that newInstance sets.
     */
    private val videoRanges: VideoRangeList by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires; a denied permission simply does nothing.
     */
    private val requestPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            viewModel.handleOpenVoiceRecording()
        }
    }

    private val playbackControllerCallback = object : PlaybackControllerView.Callback {
        override fun switchPlayback() {
            viewModel.changePlayState()
        }

        override fun cancel() {
            viewModel.handleOnBackPressed()
        }

        // Done has two meanings: while the voice-recording container is visible it finalizes the
        // recording and stays in the editor, otherwise it saves all music effects and leaves the
        // screen.
        override fun done() {
            if (binding.timelineEffectEditorVoiceRecordingContainer.isVisible) {
                viewModel.onVoiceRecordingDone()
            } else {
                viewModel.saveMusicEffects()
                closeMusicEditor()
            }
        }
    }

    private val voiceRecordingButtonCallback = object : VoiceRecordingButton.Callback {
        override fun onStartVoiceRecording() {
            viewModel.startApplyingVoiceRecording()
        }

        override fun onStopVoiceRecording() {
            viewModel.stopApplyingVoiceRecording()
        }
    }

    /**
     * Labelled lambda so the add branches can return early without falling through to
     * pickMusicTrack.
     */
    private val onActionClick: (action: TimelineEffectEditorAction) -> Unit = action@{ action ->
        when (action) {
            is MusicEffectTimelineEditorAction.Delete -> viewModel.deleteSelectedEffect()
            is MusicEffectTimelineEditorAction.Edit -> EditTrackBottomSheet.newInstance()
                .show(childFragmentManager, "EditTrackBottomSheet")

            is MusicEffectTimelineEditorAction.Effects -> EditEqualizerEffectsBottomSheet.newInstance()
                .show(childFragmentManager, "EditEqualizerEffectsBottomSheet")

            is MusicEffectTimelineEditorAction.Volume -> {
                // Only the state changes here; the viewState observer reacts to EDIT_VIDEO_VOLUME
                // by calling showEditVolume.
                viewModel.setViewState(EDIT_VIDEO_VOLUME)
            }

            is MusicEffectTimelineEditorAction.AddEffect,
            is MusicEffectTimelineEditorAction.AddTrack,
            -> {
                // When the view model refuses another effect, the click is dropped here without
                // any message from this fragment.
                if (!viewModel.availableToAddEffect()) {
                    return@action
                }
                pickMusicTrack(action)
            }

            is MusicEffectTimelineEditorAction.AddVoiceRecording -> {
                // With RECORD_AUDIO already granted, recording opens at once; otherwise the
                // launcher's result callback reaches the same handleOpenVoiceRecording, but only
                // on a grant.
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    viewModel.handleOpenVoiceRecording()
                } else {
                    requestPermission.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
        }
    }

    /**
     * Starts with no buttons; initView fills it through updateActionButtonsAdapter, and the list
     * is replaced each time play state changes.
     */
    private val actionButtonsAdapter: ActionButtonsAdapter = ActionButtonsAdapter(emptyList(), onActionClick)

    /**
     * Enabled from the start, so it always intercepts back; the press is routed through the view
     * model and comes back as the back-pressed event observed in observeData.
     */
    private val onBackCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.handleOnBackPressed()
        }
    }

    /**
     * The view model is told first, then the top entry of the hosting fragment manager's back
     * stack is popped.
     */
    private fun closeMusicEditor() {
        viewModel.onCloseMusicEditor()
        parentFragmentManager.popBackStack()
    }

    private fun handleProvidedTrack(track: TrackData) {
        viewModel.addToTrackList(track)
    }

    private fun initView() {
        // The Koin delegate resolves the named provider on first read, which is the very next
        // statement.
        val voiceRecordTimerAnimationProvider: AnimationProvider<*> by inject(named("voiceRecordTimerAnimationProvider"))
        binding.timelineEffectEditorVoiceRecordingBtn.setTimerAnimationProvider(
            voiceRecordTimerAnimationProvider
        )

        binding.timelineEffectEditorVideoTimelineView.run {
            setVideoRanges(videoRanges.data)
            // The timeline asks this callback for capabilities and reports position, selection,
            // edit and thumbnail requests, all of which go straight to the view model.
            actionCallback = (object : TimelineContainerView.ActionCallback {

                // Scaling, time pointers and timeline-count increments are all reported
                // unsupported, which matches the empty incrementTimelineCount below.
                override fun getSupportsScale(): Boolean = false

                override fun getSupportsTimePointers(): Boolean = false

                override fun getSupportsTimelineCountIncrement(): Boolean = false

                override fun onPositionChanged(positionMs: Long, pauseVideo: Boolean, fromUser: Boolean) {
                    // The timeline's Long position is narrowed to Int for the view model.
                    viewModel.setVideoPosition(positionMs.toInt(), pauseVideo, fromUser)
                }

                override fun changeEffectSelection(effect: TimedEffect?) {
                    // The safe cast turns any effect that is not an EditorMusicEffect, or null,
                    // into null, which clears the selection.
                    viewModel.changeEffectSelection(effect as? EditorMusicEffect)
                }

                override fun onVideoRangeClicked(range: VideoRecordRange?) {
                    // do nothing
                }

                override fun incrementTimelineCount(topIncrement: Boolean) {
                    // do nothing
                }

                override fun onEffectChanged(effect: TimedEffect) {
                    // Hard cast: a TimedEffect of another type would throw ClassCastException
                    // here, so only music effects may reach this timeline.
                    viewModel.updateEffect(effect as EditorMusicEffect)
                }

                override fun onActionStarted(action: TimelineAction) {
                    viewModel.onTimelineActionStarted()
                }

                override fun onLoadThumbs(thumbParams: ThumbParams) {
                    viewModel.requestThumbs(thumbParams, videoRanges.data)
                }

                override fun recalculateEffect(effect: TimedEffect): TimedEffect? {
                    return viewModel.recalculateEffect(effect as EditorMusicEffect)
                }

                override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = true

                override fun getAspectRatio(): Float = viewModel.provideThumbAspect()

                override fun getFormattedDuration(durationMs: Long): String =
                    viewModel.timelineDurationFormatter.format(durationMs)

                // The same minimum is used by handleMusicTrack's validation and by the
                // InvalidDurationError message.
                override fun getMinEffectDurationMs(): Long = viewModel.musicEditorConfig.minAudioDurationMs
            })
            val musicEffectTimelineViewProvider: TimelineViewProvider by inject(named("musicEffectTimelineViewProvider"))
            setTimelineViewProvider(musicEffectTimelineViewProvider)
            // The number of effect rows comes from configuration; the video-volume label is hidden
            // and the total length is taken from all ranges together.
            setTimelineCount(viewModel.musicEditorConfig.musicTimelineCount)
            showVideoVolume(false)
            updateTotalDuration(videoRanges.data.calculateDuration())
        }

        binding.playbackView.callback = playbackControllerCallback

        binding.timelineEffectEditorVoiceRecordingBtn.callback = voiceRecordingButtonCallback
        // Undo shows the record button again before asking the view model to reset, undoing the
        // hide done in prepareUiToEditRecordVoice.
        binding.voiceRecordingControllerUndoButton.setOneFirePerIntervalClickListener {
            binding.timelineEffectEditorVoiceRecordingBtn.isVisible = true
            viewModel.resetVoiceRecording()
        }
        binding.timelineEffectEditorActionButtonsRecyclerView.adapter = actionButtonsAdapter
        // The first button set is the one for the not-playing state.
        updateActionButtonsAdapter(isPlayingData = false)

        viewModel.setupInitialVideoVolume()
    }

    private fun observeData() {
        binding.run {
            // Play state drives both the playback icon and the set of action buttons offered.
            viewModel.playState.nonNull().observe(viewLifecycleOwner) { isPlaying ->
                playbackView.play(isPlaying)
                updateActionButtonsAdapter(isPlaying)
            }

            viewModel.viewState.nonNull().observe(viewLifecycleOwner) { viewState ->
                when (viewState) {
                    // States not listed fall to the no-op branch.
                    EDIT_MUSIC -> prepareUiToEditMusic()
                    START_VOICE_RECORDING -> prepareUiToRecordVoice()
                    STOP_VOICE_RECORDING -> prepareUiToEditRecordVoice()
                    EDIT_VIDEO_VOLUME -> showEditVolume()
                    else -> {
                        // no-op
                    }
                }
            }

            viewModel.playerPositionMsData.nonNull().observe(viewLifecycleOwner) {
                timelineEffectEditorVideoTimelineView.setPlayerPosition(it.toLong())
            }

            viewModel.thumbsMetaData.nonNull().observe(viewLifecycleOwner) {
                it?.let(timelineEffectEditorVideoTimelineView::setThumbsMeta)
            }

            // launchWhenStarted suspends collection while the view is below STARTED and cancels it
            // when the view lifecycle is destroyed.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                viewModel.indexedThumbBitmapFlow.collect { thumbs ->
                    timelineEffectEditorVideoTimelineView.setThumbs(thumbs)
                }
            }

            viewModel.getBackPressedCallback().observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.apply {
                    when {
                        viewModel.containsChanges() -> showExitConfirmationDialog()
                        else -> closeMusicEditor()
                    }
                }
            }

            // The record button animates with isApplying, while the timeline starts or stops
            // drawing the applied effect at the reported position.
            viewModel.getApplyingVoiceRecording().observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.let { info ->
                    timelineEffectEditorVoiceRecordingBtn.play(info.isApplying)
                    if (info.isApplying) {
                        timelineEffectEditorVideoTimelineView.startApplyingEffect(info.atPosition)
                    } else {
                        timelineEffectEditorVideoTimelineView.stopApplyingEffect(info.atPosition)
                    }
                }
            }

            viewModel.effectListData.nonNull().observe(viewLifecycleOwner) { effectList ->
                timelineEffectEditorVideoTimelineView.submitEffectList(effectList)
                // Edit buttons are shown only while at least one effect exists.
                actionButtonsAdapter.switchEditButtonsVisible(effectList.isNotEmpty())
            }

            viewModel.selectedEffect.observe(viewLifecycleOwner) { selectedEffect ->
                timelineEffectEditorVideoTimelineView.setSelectedEffect(selectedEffect)
                // The enabled edit buttons are recomputed for each selection, including a null
                // selection.
                actionButtonsAdapter.setEnabledEditButtons(viewModel.getAvailableActionsForEffect(selectedEffect))
            }

            viewModel.effectError.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let(::showMusicEffectError)
            }

            // The view model holds volume on the system scale; it is converted to the user scale
            // for the percent label on the timeline.
            viewModel.getVideoVolume().nonNull().observe(viewLifecycleOwner) { systemVolume ->
                val userVolume = systemVolume.asUserAudioVolume()
                val volumeString = getString(R.string.edit_track_volume_percent, userVolume)
                timelineEffectEditorVideoTimelineView.setVideoVolumeString(volumeString)
            }
        }
    }

    /**
     * Playback is paused before picking. A UI request is handed to the view model with a weak
     * reference to this fragment and handleMusicTrack as callback; direct content is handled at
     * once and must be TrackData or the cast throws; null is only logged.
     */
    private fun pickMusicTrack(action: TimelineEffectEditorAction) {
        viewModel.setPlayState(false)
        val result = viewModel.requestTrack(requireContext(), action)
        when (result) {
            is ContentFeatureProvider.Result.RequestUi -> viewModel.handleTrack(
                WeakReference(this),
                result.intent,
                ::handleMusicTrack
            )

            is ContentFeatureProvider.Result.Content -> handleMusicTrack(result.content as TrackData)
            null -> SdkLogger.warning(TAG, "pickMusicTrack : unhandled state - null")
        }
    }

    /**
     * Restores the full editing layout: controls and timeline at full alpha, action buttons
     * clickable, the recorder cleared and hidden, and the timeline touchable in MULTI mode.
     */
    private fun prepareUiToEditMusic() {
        binding.run {
            playbackView.isVisible = true
            playbackView.showPlayIcon(true)
            playbackView.showEditIcons(true)
            playbackView.animate().alpha(1f)
            voiceRecordingControllerUndoButton.isGone = true
            timelineEffectEditorActionButtonsContainer.isVisible = true
            timelineEffectEditorActionButtonsRecyclerView.animate().alpha(1f)
            actionButtonsAdapter.isClickable = true
            timelineEffectEditorVoiceRecordingBtn.cleanState()
            timelineEffectEditorVoiceRecordingContainer.isGone = true
            timelineEffectEditorVideoTimelineView.isEnabledTouch = true
            timelineEffectEditorVideoTimelineView.animate().alpha(1f)
            timelineEffectEditorVideoTimelineView.mode = TimelineMode.MULTI
        }
    }

    /**
     * The recording container stays visible in this state, so pressing done reaches
     * onVoiceRecordingDone rather than saving and closing.
     */
    private fun prepareUiToEditRecordVoice() {
        binding.run {
            timelineEffectEditorVoiceRecordingBtn.isGone = true
            voiceRecordingControllerUndoButton.isVisible = true
            playbackView.showDoneIcon(true)
            playbackView.showPlayIcon(true)
            timelineEffectEditorVideoTimelineView.isEnabledTouch = false
        }
    }

    /**
     * Recording layout: action buttons hidden, only close offered, timeline touch disabled, the
     * last applied effect removed and the timeline switched to SINGLE mode.
     */
    private fun prepareUiToRecordVoice() {
        binding.run {
            playbackView.showPlayIcon(false)
            playbackView.showDoneIcon(false)
            playbackView.showCloseIcon(true)
            timelineEffectEditorVoiceRecordingBtn.isVisible = true
            timelineEffectEditorActionButtonsContainer.isGone = true
            voiceRecordingControllerUndoButton.isGone = true
            timelineEffectEditorVoiceRecordingContainer.isVisible = true
            timelineEffectEditorVideoTimelineView.isEnabledTouch = false
            timelineEffectEditorVideoTimelineView.removeLastAppliedEffect()
            timelineEffectEditorVideoTimelineView.mode = TimelineMode.SINGLE
        }
    }

    /**
     * Both sheets take their values from getPipVolumeParams: the advanced sheet gets the whole
     * params object when picture-in-picture videos exist, the simple one only the original volume
     * and its availability.
     */
    private fun showEditVolume() {
        val pipVolumeParams = viewModel.getPipVolumeParams()
        val bottomSheet = if (viewModel.hasPipVideos()) {
            AdvancedAudioVolumeBottomSheet.newInstance(params = pipVolumeParams)
        } else {
            EditVolumeBottomSheet.newInstance(
                pipVolumeParams.originalVolume,
                pipVolumeParams.originalAvailable
            )
        }
        bottomSheet.show(childFragmentManager, "EditVolumeBottomSheet")
    }

    /**
     * Only the positive answer acts, discarding changes before closing; any other answer leaves
     * the editor as it was.
     */
    private fun showExitConfirmationDialog() {
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = EditorAlertType.RESET_EFFECTS,
            doOnPositive = {
                viewModel.discardChanges()
                closeMusicEditor()
            },
        )
    }

    /**
     * Millisecond limits are divided by 1000f for the messages, so 1500 becomes 1.5 seconds.
     * Unmatched errors produce an empty string, which is still passed to showSnackbar.
     */
    private fun showMusicEffectError(error: EffectError) {
        val errorString = when (error) {
            MusicEffectError.VoiceRecordingError -> {
                getString(R.string.error_voice_recording_start)
            }

            MusicEffectError.InvalidVoiceRecordingDurationError -> {
                getString(
                    R.string.error_invalid_duration_voice_recording,
                    viewModel.musicEditorConfig.minVoiceRecordingMs / 1000f
                )
            }

            EffectError.InvalidDurationError -> {
                getString(
                    R.string.error_invalid_duration_music_track,
                    viewModel.musicEditorConfig.minAudioDurationMs / 1000f
                )
            }

            MusicEffectError.SourceFileError -> {
                getString(R.string.error_voice_recording_delete_file)
            }

            MusicEffectError.TrackLimitReachedError -> {
                getString(R.string.error_track_limit, viewModel.musicEditorConfig.maxTracks)
            }

            EffectError.NoSpaceError -> {
                getString(R.string.error_no_space)
            }

            MusicEffectError.VoiceEffectError -> {
                getString(R.string.music_internal_error)
            }

            else -> ""
        }
        binding.effectEditorParentView.showSnackbar(errorString)
    }

    /**
     * Window insets are applied only to the timeline editor's parent view.
     */
    override fun getViewsToApplyInsets(): Sequence<View> = sequenceOf(binding.timelineEffectEditorParentView)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model gets only a weak reference to this fragment.
        viewModel.onCreate(WeakReference(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The player is prepared with the surface holder and a list copy of the ranges before
        // initView and observeData, so the observers attach to a prepared view model.
        viewModel.prepare(binding.timelineEffectEditorSurfaceView.holder, videoRanges.data.toList())
        initView()
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The surface holder is detached before release, while the binding is still readable.
        viewModel.clearPlayerSurfaceHolder(binding.timelineEffectEditorSurfaceView.holder)
        viewModel.release()
    }

    override fun onPause() {
        super.onPause()
        // The timer animation is cancelled on pause so it does not run while the screen is not in
        // the foreground.
        binding.timelineEffectEditorVoiceRecordingBtn.cancelTimerAnimation()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stop()
    }

    private fun updateActionButtonsAdapter(isPlayingData: Boolean) {
        // The whole button list is replaced with the actions the view model allows for the given
        // play state.
        actionButtonsAdapter.buttons = viewModel.getAvailableActions(isPlayingData)
    }

    /**
     * A null track is ignored. A track that fails validation against the minimum audio duration
     * shows its description, when one exists, and is not added.
     */
    override fun handleMusicTrack(trackData: TrackData?) {
        trackData?.let {
            val result = viewModel.trackDataValidator.validateByUri(
                it.localUri,
                viewModel.musicEditorConfig.minAudioDurationMs
            )
            if (result != TrackDataValidationResult.ACCEPTABLE) {
                result.getDescription(requireContext())?.let { message ->
                    binding.effectEditorParentView.showSnackbar(message)
                }
            } else {
                handleProvidedTrack(it)
            }
        }
    }

    /**
     * A null initialVolume keeps the current volume; either way the editor returns to music editing.
     */
    override fun onVolumeDiscard(initialVolume: Int?, video: Boolean) {
        // The stored volume is on the user scale and is converted back to the system scale before
        // it is set.
        initialVolume?.let { viewModel.setVideoVolume(it.asSystemAudioVolume()) }
        viewModel.setViewState(EDIT_MUSIC)
    }

    override fun onVolumeApply() {
        viewModel.setViewState(EDIT_MUSIC)
    }

    override fun onVolumeChanged(value: Int, video: Boolean) {
        // The video flag is not used; every change is applied to the video volume.
        viewModel.setVideoVolume(value.asSystemAudioVolume())
    }

    override fun onVolumeChangeInProgress(isInProgress: Boolean) {
        viewModel.handleVolumeChanges(isInProgress)
    }

    /**
     * The original and additional tracks are set separately, each converted from the user scale to
     * the system scale.
     */
    override fun onAdvancedOriginalVolumeChanged(volume: Int) {
        viewModel.setVideoVolume(volume.asSystemAudioVolume())
    }

    override fun onAdvancedAdditionalVolumeChanged(volume: Int) {
        viewModel.setAdditionalVideoTrackVolume(volume.asSystemAudioVolume())
    }

    override fun onAdvancedVolumeDiscard(previousOriginalVolume: Int?, previousAdditionalVolume: Int?) {
        // Previous values may be null; they go to the view model unchanged, followed by a return
        // to music editing.
        viewModel.discardVolumes(previousOriginalVolume, previousAdditionalVolume)
        viewModel.setViewState(EDIT_MUSIC)
    }

    override fun onAdvancedVolumeApply() {
        SdkLogger.debug(TAG, "onAdvancedVolumeApply")
        // Nothing is saved here, because each change was already applied as it happened through
        // the changed callbacks.
        viewModel.setViewState(EDIT_MUSIC)
    }

    /**
     * The advanced and simple sheets both report progress to the same view-model handler.
     */
    override fun onEditVolumeChangeInProgress(isInProgress: Boolean) {
        viewModel.handleVolumeChanges(isInProgress)
    }

    companion object {
        const val TAG = "MusicEditorFragment"
        const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"

        @JvmStatic
        fun newInstance(videoRanges: VideoRangeList): MusicEditorFragment {
            // This factory is the only code shown that puts the ranges under EXTRA_VIDEO_RANGES,
            // which the videoRanges property requires.
            return MusicEditorFragment().apply {
                arguments = bundleOf(EXTRA_VIDEO_RANGES to videoRanges)
            }
        }
    }
}
